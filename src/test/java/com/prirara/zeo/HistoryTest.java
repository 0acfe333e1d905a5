/*
 * Drives the main screen's History and Contacts pages under Robolectric, on top of the account,
 * contacts and wait helpers that AppHost and TestContacts provide. Each test fills in data first:
 * call-log rows written through CallLogDao, or the registered test contacts. It then finds the
 * page's ListView through the list helper, builds rows straight from its adapter, and clicks views
 * inside them. The contacts test also recreates the activity twice, to check that the contact
 * sheet and the dial pad come back with their state. Results are read from shadows and from static
 * fields on AppConfig and CallLogFragment.
 */
package com.prirara.zeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirara.zeo.calllog.CallLogDao;
import com.prirara.zeo.ui.CallLandingActivity;
import com.prirara.zeo.ui.MainActivity;
import com.prirara.zeo.ui.callhistory.CallLogFragment;
import com.prirara.zeo.ui.generic.AppConfig;
import com.zella.dialer.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 14 and 15: the History and Contacts tabs. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppHost {

    /**
     * Returns the ListView that belongs to the given ViewPager page by scanning the pager's
     * attached children, because a pager also keeps pages next to the current one attached. The
     * waitUntil call uses a condition that is already true, so only whatever waitUntil does before
     * its first check takes effect. A child qualifies only if its list already has an adapter and
     * the visibility of its open_dialpad button matches the page: visible for page 0, not visible
     * for any other page. This keeps a neighbouring page's list from being picked.
     */
    static ListView list(MainActivity main, int page) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(page);
        waitUntil(() -> true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.list_view);
            // The equality of two booleans works as "if and only if": page 0 needs a visible
            // dial-pad button, and page 1 needs one that is present but not visible.
            if (list != null && list.getAdapter() != null && (page == 0) == (pager.getChildAt(i).findViewById(R.id.open_dialpad).getVisibility() == View.VISIBLE)) {
                return list;
            }
        }
        throw new AssertionError("no list on page " + page);
    }

    /**
     * Three numbers are logged with short sleeps between them so that their timestamps differ and
     * the newest-first order is fixed: Unknown at row 0, Alice at row 1, Bob (the oldest) at row
     * 2.
     */
    @Test
    public void historyTabGroupsCallsAndActsOnThem() throws Exception {
        TestContacts.register();
        MainActivity main = openMain();
        CallLogDao callLog = new CallLogDao(main);
        callLog.addMasterContact("4472", "Bob", 1);
        Thread.sleep(5);
        callLog.addMasterContact("4471", "Alice", 2);
        // A child call under Alice's master row carries the 00:42 duration that her row shows
        // after the tab. Her count of 2 shows as "Alice(2)".
        callLog.addChildCall("4471", "00:42");
        Thread.sleep(5);
        callLog.addMasterContact("5550100", "Unknown", 1);
        // A freshly built fragment is enough to reload the call log, so the adapter the History
        // list uses is refreshed through shared state rather than through this instance.
        new CallLogFragment().refreshData();
        ListView list = list(main, 0);
        assertEquals(3, list.getAdapter().getCount());
        ImageView bob = list.getAdapter().getView(2, null, list).findViewById(R.id.caller_image);
        // The host decodes a contact's photo as 100 x 100; a letter tile is 48 x 48.
        assertEquals(100, ((BitmapDrawable) bob.getDrawable()).getBitmap().getWidth());
        View newest = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) newest.findViewById(R.id.name)).getText().toString().startsWith("Unknown\t0:0"));
        View alice = list.getAdapter().getView(1, null, list);
        assertTrue(((TextView) alice.findViewById(R.id.name)).getText().toString().startsWith("Alice(2)\t00:42"));

        // Clicking Alice's row opens a dialog that lists her child calls, and there is exactly
        // one.
        list.performItemClick(alice, 1, 1);
        AlertDialog calls = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, calls.getListView().getAdapter().getCount());

        // Tapping the photo adds the number to the static selection set. A row built again
        // afterwards shows the selection as a gray background on the photo's parent view.
        alice.findViewById(R.id.caller_image).performClick();
        assertTrue(CallLogFragment.selectedNumbers.contains("4471"));
        View rebuilt = list.getAdapter().getView(1, null, list);
        assertEquals(Color.GRAY, ((ColorDrawable) ((View) rebuilt.findViewById(R.id.caller_image).getParent()).getBackground()).getColor());
        // The call button stores the number in AppConfig.callNumber and starts
        // CallLandingActivity.
        alice.findViewById(R.id.calling_image).performClick();
        assertEquals("4471", AppConfig.callNumber);
        assertEquals(CallLandingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds MainActivity through a controller rather than openMain, so that the same screen can
     * be recreated later. READ_CONTACTS is granted first so the Contacts page can list the
     * registered contact, Alice, with her photo.
     */
    @Test
    public void contactsTabOpensAContactsNumberInTheDialpad() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        TestContacts.register();
        signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = list(controller.get(), 1);
        assertEquals(1, list.getAdapter().getCount());
        View alice = list.getAdapter().getView(0, null, list);
        assertEquals("Alice", ((TextView) alice.findViewById(R.id.name)).getText().toString());
        assertNotNull(((ImageView) alice.findViewById(R.id.caller_image)).getDrawable());

        // Clearing currentView lets the later wait tell when a new dial pad has appeared.
        AppConfig.currentView = null;
        list.performItemClick(alice, 0, 0);
        // The sheet's phone list is filled later than the dialog appears, so the test waits for
        // the list view and then for its adapter before reading the first number's "Mobile" label.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.contact_detail_phone_list) != null);
        // The sheet comes back with the contact when the screen is recreated.
        controller.recreate();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.contact_detail_phone_list) != null);
        ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.contact_detail_phone_list);
        waitUntil(() -> numbers.getAdapter() != null);
        View mobile = numbers.getAdapter().getView(0, null, numbers);
        assertEquals("Mobile", ((TextView) mobile.findViewById(android.R.id.text2)).getText().toString());
        // Picking a number opens the dial pad, which sets AppConfig.currentView, with that number
        // already typed.
        numbers.performItemClick(mobile, 0, 0);
        waitUntil(() -> AppConfig.currentView != null);
        assertEquals("4471", ((TextView) AppConfig.currentView.findViewById(R.id.dailedNumber)).getText().toString());
        // So does the dial pad, with the number it held.
        View dialpad = AppConfig.currentView;
        controller.recreate();
        waitUntil(() -> AppConfig.currentView != dialpad);
        assertEquals("4471", ((TextView) AppConfig.currentView.findViewById(R.id.dailedNumber)).getText().toString());
    }
}
