/*
 * A bottom-sheet dial pad for entering a phone number, placing a call or adding the number to
 * contacts. setupDialog inflates the sheet, publishes it as AppConfig.currentView, sizes it to the
 * full display height, wires the buttons and starts a background balance fetch. onCreateDialog
 * records the dialog in shownSheet and expands it when shown. Key presses arrive through
 * numberOnClick and insert at the cursor, while the delete button edits the same field through the
 * shared selection fields. makeCall normalizes the field into AppConfig.callNumber and opens
 * CallLandingActivity, or loads the last call-log number when the field is empty.
 */
package com.prirara.zeo.ui.callhistory;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zella.dialer.app.R;
import com.prirara.zeo.calllog.CallLogDao;
import com.prirara.zeo.ui.CallLandingActivity;
import com.prirara.zeo.ui.MainActivity;
import com.prirara.zeo.ui.generic.AppConfig;
import com.prirara.zeo.ui.generic.CircleButton;
import com.prirara.zeo.ui.generic.PhoneNumberText;
import com.prirara.zeo.ui.listeners.StatusListener;
import com.prirara.zeo.utils.AppUtils;

public class DialpadFragment extends BottomSheetDialogFragment implements StatusListener {

    /**
     * Snapshot of the field text, taken by the delete button's click handler just before
     * deleteDigit runs; deleteDigit reads only this copy, not the live field.
     */
    String dialedText;

    /**
     * Created in setupDialog; loadSuggestedNumber calls it, so makeCall with an empty field needs
     * setupDialog to have run first.
     */
    CallLogDao numberProvider;

    private View rootView;
    /**
     * Cursor positions shared by the click handlers and the edit methods: insertDigit refreshes
     * selectionStart itself, while deleteDigit relies on the delete handler having set both just
     * before.
     */
    int selectionStart;
    int selectionEnd;
    ToneGenerator toneGenerator = null;
    /**
     * Set in onAttach; being static, it holds the context of whichever instance attached most
     * recently.
     */
    public static Context appContext;



    /**
     * Request code sent with the add-contact intent.
     */
    int requestCode = 1;
    BottomSheetDialog bottomSheetDialog;
    /** The sheet that is showing, which dismissBottomSheet closes from any instance. */
    static BottomSheetDialog shownSheet;

    /**
     * Set to this in setupDialog; addToContacts launches through it, so it needs setupDialog to
     * have run.
     */
    DialpadFragment host = null;
    PhoneNumberText dialedNumber;
    /**
     * Every state change refreshes the status text from AppConfig.sipStatus. Dragging the sheet
     * to hidden dismisses the fragment so it does not stay attached with no visible sheet.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {

            // AppConfig.currentView is the sheet layout published in setupDialog and stays null
            // until a sheet has been built.
            if (AppConfig.currentView != null) {
                Log.e("State Changed", "- localstatus" + AppConfig.sipStatus);
                ((TextView) AppConfig.currentView.findViewById(R.id.statusTxt)).setText(AppConfig.sipStatus);

            }
            Log.e("State Changed", "" + newState);
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }
    };

    public DialpadFragment() {

    }

    /**
     * Splices the digit in at the cursor. With "5551" and the cursor at 2, inserting "9" gives
     * "55" + "9" + "51" = "55951" and moves the cursor to 3. A selected range is not replaced;
     * only its start is used.
     */
    private void insertDigit(String digit) {
        String beforeText = dialedNumber.getText().toString();
        selectionStart = dialedNumber.getSelectionStart();

        String afterText = beforeText.substring(0, selectionStart);
        afterText += digit;
        afterText += beforeText.substring(selectionStart, beforeText.getBytes().length);

        selectionStart++;
        // setSelection runs after setText so the cursor lands just past the new character, not
        // where setText leaves it.
        dialedNumber.setText(afterText);
        dialedNumber.setSelection(selectionStart);
    }

    /**
     * Used by the delete button's long press; the cursor fields are left alone because the next
     * delete reads them afresh.
     */
    private void clearNumber() {
        dialedNumber.setText("");
    }

    /**
     * Handles three cases. With the cursor at 0 and no selection, the text is unchanged. With a
     * bare cursor past 0, the character before it goes: "12345" with the cursor at 3 gives "12" +
     * "45" = "1245" and the cursor moves to 2. With a range selected, the range goes: start 1 and
     * end 3 give "1" + "45" = "145", with the cursor at 1. Returns the new text.
     */
    private String deleteDigit() {
        String textDialed = dialedText;

        if (selectionStart == 0 && selectionEnd == 0) {
            if (AppConfig.debug) Log.i("No Phone numbers found", dialedText);
        } else if (selectionStart == selectionEnd && selectionStart > 0) {
            String beforeText = dialedText.substring(0, selectionStart);
            String afterText = dialedText.substring(selectionStart, dialedText.getBytes().length);
            beforeText = beforeText.substring(0, beforeText.getBytes().length - 1);
            beforeText += afterText;
            selectionStart--;
            textDialed = beforeText;
        } else if (selectionStart != selectionEnd) {
            String beforeText = dialedText.substring(0, selectionStart);
            String afterText = dialedText.substring(selectionEnd, dialedText.getBytes().length);
            beforeText += afterText;
            textDialed = beforeText;
        }
        // Writes the result back and places the cursor at selectionStart, which in the range case
        // is where the selection began.
        dialedNumber.setText(textDialed);
        dialedNumber.setSelection(selectionStart);
        return textDialed;
    }

    /**
     * Strips plus signs and spaces and trims, so "+1 555 0100" is stored in AppConfig.callNumber
     * as "15550100". The intent to CallLandingActivity carries no extras.
     */
    public void makeCall() {

        AppConfig.callNumber = dialedNumber.getText().toString();
        AppConfig.callNumber = AppConfig.callNumber.replace("+", "");
        AppConfig.callNumber = AppConfig.callNumber.replace(" ", "");
        AppConfig.callNumber = AppConfig.callNumber.trim();

        Log.e("calling no", "-makecall----->" + AppConfig.callNumber );



        // An empty result, such as from a field holding only spaces or plus signs, fills the field
        // with the last call-log number instead of calling, so a second press dials it.
        if (AppConfig.callNumber.equals("")) loadSuggestedNumber();


        else if (!AppConfig.callNumber.equals("") && AppConfig.callNumber.length() > 0) {
            // Also removes tabs and other whitespace that the space-only replace left behind.
            AppConfig.callNumber = AppConfig.callNumber.replaceAll("\\s", "");

            Intent intent = new Intent(getActivity(), CallLandingActivity.class);

            getActivity().startActivity(intent);


        }

    }

    /** Closes the dial pad sheet that is showing, if any. */
    public void dismissBottomSheet() {
        // Clearing the field makes a repeat call do nothing until onCreateDialog records a new
        // sheet.
        if (shownSheet != null) {
            shownSheet.dismiss();
            shownSheet = null;
        }
    }

    public void loadSuggestedNumber() {
        // Overwrites whatever the field held.
        String last_number = numberProvider.getLastNumber();
        dialedNumber.setText(last_number);
    }

    @Override
    public void onStatusChanged(String statusText) {
        Log.e("get statusChange", "********** get statusChange started ********" + AppConfig.currentView + "| " + AppConfig.statusPending);
       // Without a published view the status text is not shown; the next sheet state change
       // restores it from AppConfig.sipStatus.
       if (AppConfig.currentView!= null) {
            TextView localStatus = (TextView) AppConfig.currentView.findViewById(R.id.statusTxt);
            localStatus.setText(statusText);

        }

    }

    @Override
    public void onCallConnected() {

    }

    /**
     * Opens the contacts insert screen with the field's text prefilled as the phone number. It is
     * launched from the fragment held in host, with requestCode.
     */
    public void addToContacts() {
        String num = dialedNumber.getText().toString();
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        // The contacts app's FINISH_ACTIVITY_ON_SAVE_COMPLETED extra, which the SDK does not publish.
        intent.putExtra("finishActivityOnSaveCompleted", true);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, num);
        host.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCallDisconnected() {

    }

    @Override
    public void numberOnClick(View view) {

        // Looks the field up again in AppConfig.currentView, the most recently built sheet,
        // instead of relying on the reference set in setupDialog.
        dialedNumber = (PhoneNumberText) AppConfig.currentView.findViewById(R.id.dailedNumber);
        // Input stops at 40 characters; once the field holds 40 or more, a press neither blinks
        // nor inserts.
        if (dialedNumber.getText().toString().length() < 40) {
            // One 100 ms fade to transparent, then reversed once, so the key blinks for about 200
            // ms.
            Animation blink = new AlphaAnimation(1.0f, 0.0f);
            blink.setDuration(100);
            blink.setInterpolator(new LinearInterpolator());
            blink.setBackgroundColor(Color.WHITE);
            blink.setRepeatCount(1);
            blink.setRepeatMode(Animation.REVERSE);
            view.startAnimation(blink);

            switch (view.getId()) {
                case R.id.num_zero:
                    insertDigit("0");
                    break;
                case R.id.num_one:
                    insertDigit("1");
                    break;
                case R.id.num_two:
                    insertDigit("2");
                    break;
                case R.id.num_three:
                    insertDigit("3");
                    break;
                case R.id.num_four:
                    insertDigit("4");
                    break;
                case R.id.num_five:
                    insertDigit("5");
                    break;
                case R.id.num_six:
                    insertDigit("6");
                    break;
                case R.id.num_seven:
                    insertDigit("7");
                    break;
                case R.id.num_eight:
                    insertDigit("8");
                    break;
                case R.id.num_nine:
                    insertDigit("9");
                    break;
                case R.id.num_star:
                    insertDigit("*");
                    break;
                case R.id.num_hash:
                    insertDigit("#");
                    break;
                // Any other view inserts nothing, though it has already blinked.
                default:
                    break;

            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView comes from setupDialog, which the dialog fragment runs while building its
        // dialog, before this callback.
        dialedNumber = (PhoneNumberText) rootView.findViewById(R.id.dailedNumber);

        // A fresh start shows the number from newInstance's arguments. A null argument or no
        // arguments leaves the field empty. A recreated one shows the number it saved.
        if (savedInstanceState == null) {
            String number = null;
            if (getArguments() != null) {
                number = getArguments().getString("com.prirara.zeo.ui.Fragment.CONTACT_NO");
            }
            dialedNumber.setText(number);
        } else {
            dialedNumber.setText(savedInstanceState.getString("com.prirara.zeo.ui.Fragment.CONTACT_NO"));
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the live field text under the same key, so a recreated fragment keeps a partly
        // typed number.
        outState.putString("com.prirara.zeo.ui.Fragment.CONTACT_NO", dialedNumber.getText().toString());
    }

    /**
     * The key string must match the one read in onActivityCreated and saved in onSaveInstanceState.
     */
    public static DialpadFragment newInstance(String phoneNumber) {
        DialpadFragment fragment = new DialpadFragment();
        Bundle args = new Bundle();
        args.putString("com.prirara.zeo.ui.Fragment.CONTACT_NO", phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;


    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The cast relies on BottomSheetDialogFragment returning a BottomSheetDialog. Storing it
        // in shownSheet lets dismissBottomSheet close it later.
        bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        shownSheet = bottomSheetDialog;
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                BottomSheetDialog sheetDialog = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = (FrameLayout) sheetDialog.findViewById(R.id.design_bottom_sheet);

                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                // Forces the expanded state on show, so the sheet opens fully rather than at its
                // peek height.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            }
        });
        return bottomSheetDialog;

    }

    /**
     * After setContentView, the root's parent is the bottom-sheet container whose
     * CoordinatorLayout params carry the BottomSheetBehavior, so the callback and height go on
     * that parent. The peek height and layout height are both set to the display height in pixels,
     * e.g. 1920 on a 1080 by 1920 screen, so even the collapsed sheet fills the screen.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        rootView = View.inflate(getContext(), R.layout.dialpad_bottom_sheet, null);

        dialog.setContentView(rootView);
        // Publishing the view lets numberOnClick, onStatusChanged and both BalanceTask classes
        // reach this sheet's widgets.
        AppConfig.currentView = rootView;
        View parent = (View) rootView.getParent();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        // Set the height of the bottomSheet
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final int height = displaymetrics.heightPixels;

        View bottomSheet = (View) rootView.getParent();
        bottomSheet.setFitsSystemWindows(true);
        BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        sheetBehavior.setPeekHeight(height);
        params.height = height;
        bottomSheet.setLayoutParams(params);
        ImageButton backDelete = (ImageButton) rootView.findViewById(R.id.backDelete);
        LinearLayout num_zero = (LinearLayout) rootView.findViewById(R.id.num_zero);
        ImageButton addcontacts = (ImageButton) rootView.findViewById(R.id.addcontacts);
        host = this;
        dialedNumber = (PhoneNumberText) rootView.findViewById(R.id.dailedNumber);
        dialedNumber.setRawInputType(InputType.TYPE_CLASS_TEXT);
        numberProvider = new CallLogDao(getActivity());

        // Captures the cursor and the text before deleteDigit, which reads only these fields.
        backDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectionStart = dialedNumber.getSelectionStart();
                selectionEnd = dialedNumber.getSelectionEnd();
                dialedText = dialedNumber.getText().toString();
                deleteDigit();
            }
        });

        CircleButton button = (CircleButton) rootView.findViewById(R.id.phone_dial);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeCall();
            }
        });

        // Returning true consumes the long press, so no ordinary click follows it.
        backDelete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clearNumber();
                return true;
            }
        });


        addcontacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToContacts();
            }
        });


        // A long press on zero inserts "+" at the cursor; returning true consumes it, so no
        // ordinary click follows.
        num_zero.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                insertDigit("+");
                return true;
            }
        });

        // Starts a fresh balance fetch each time the dialog is set up.
        new BalanceTask().execute();

    }



    /**
     * doInBackground fetches the balance off the UI thread, and onPostExecute shows it on the UI
     * thread. showBalance writes the sheet's balance before the toolbar's. If either lookup
     * throws, the exception is printed and the remaining write is skipped, so a missing sheet view
     * also leaves the toolbar unchanged.
     */
    private class BalanceTask extends AsyncTask<String, String, String> {
        protected String loadBalance(String... params) {

            String result = AppUtils.fetchBalance();
            if (AppConfig.debug)
                Log.e("local_balance response", "GetBalance---- || " + result);

            return result;

        }

        protected void showBalance(String result) {
            try {

                TextView balanceLocalTextView = (TextView) AppConfig.currentView.findViewById(R.id.balanceTxt);
                balanceLocalTextView.setText(result);

                TextView toolbarBalance = (TextView) MainActivity.instance.findViewById(R.id.balance_toolbar);
                toolbarBalance.setText(result);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            return loadBalance(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showBalance(result);

        }
    }




}
