package com.prirara.zeo.ui.listeners;

/**
 * Marks a page that MainPagerAdapter rebuilds when the call log changes.
 */
public interface LogRefreshListener {
}
