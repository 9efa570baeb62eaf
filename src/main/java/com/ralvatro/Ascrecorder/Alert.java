/*
 * Builds the app's pop-up dialogs on top of one Activity and wires their widgets straight into
 * MainActivity views and the static Globals settings. Each method casts the stored activity to the
 * subclass it needs (Intro or MainActivity), so calling a method from the wrong screen throws
 * ClassCastException, which the method's catch logs through Utils.writeLog instead of showing a
 * dialog. The two numeric dialogs copy a field's text into MainActivity's label and seek bar as
 * the user types. The start-capture dialog edits orientation, bitrate and launch-app settings,
 * saves some of them through utils.savePreferences at once, and on OK hands control to
 * MainActivity.doCapture.
 */
package com.ralvatro.Ascrecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

public class Alert {
    /**
     * Held as a plain Activity; each method casts it, so the same Alert can serve either screen as
     * long as the matching method is called.
     */
    Activity activity;
    Utils utils;
    /**
     * Static, so shared by every Alert instance and overwritten each time dialogStartCapture
     * builds its dialog; they stay null until that method has run at least once.
     */
    static Button buttonOkStartCapture;
    static Button buttonCancelStartCapture;

    /**
     * The Utils built here is reused by the listeners below, which run long after this constructor
     * returns.
     */
    Alert(Activity activity){
        this.activity = activity;
        utils = new Utils(activity);
    }

    /**
     * The cast to Intro is used only as a guard: from any other Activity it throws before the
     * builder exists, so nothing is shown and the error is logged.
     */
    public void showAlertIntro(String sTitle, String sMessage) {
        {
            try {
                final Intro activity = (Intro)this.activity;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(sTitle);
                builder.setMessage(sMessage);
                // The listener body is empty because AlertDialog already dismisses itself when a
                // button is clicked.
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.show();
            } catch (Exception e) {
                utils.writeLog("----->showAlertMyActivity" , e);
            }
        }
    }

    /**
     * Opens a small untitled dialog whose text field mirrors MainActivity.audioView; valid edits
     * are pushed back into that label and into seekBarAudio while the dialog is open.
     */
    public void createAudioDelayDialog() {
        try {
            final MainActivity mainActivity = (MainActivity) activity;
            LayoutInflater inflaterAudio = LayoutInflater.from(activity);
            View viewAudio = inflaterAudio.inflate(R.layout.dialogaudiosync, null);
            final EditText editViewAudio = (EditText) viewAudio.findViewById(R.id.editTextTimeAudio);

            // Seeding with the label's current text means the field opens on the value already in
            // use.
            editViewAudio.setText(mainActivity.audioView.getText());

            editViewAudio.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // An empty field is skipped because Integer.valueOf("") throws; a non-numeric
                    // or overflowing entry is ignored, as the outer catch does not reach here.
                    if (!editViewAudio.getText().toString().equals("")) {
                        int value;
                        try {
                            value = Integer.valueOf(editViewAudio.getText().toString());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // Only the upper bound is checked: with a max of 500, typing "600" changes
                        // nothing, while "250" updates both the label and the seek bar.
                        if (value <= mainActivity.seekBarAudio.getMax()) {
                            // The label receives the raw text and the seek bar the parsed int, so
                            // "007" shows as "007" while progress becomes 7.
                            mainActivity.audioView.setText(editViewAudio.getText());
                            mainActivity.seekBarAudio.setProgress(value);
                        }
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            });

            Dialog d = new Dialog(this.activity);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(viewAudio);
            d.show();

        } catch (Exception e) {
            new Utils(this.activity).writeLog("Alert.createTimeDialog", e);
        }
    }

    /**
     * Shows the start-capture settings dialog, or only an error dialog when the device check
     * fails.
     */
    public void dialogStartCapture() {
        try {
            // The root check runs only when Utils.isLollipod() returns false; if both checks are
            // false the error dialog is shown and the method returns before any MainActivity cast.
            boolean check = Utils.isLollipod();
            if (!check){
                check = utils.isDeviceRoot();
                if (!check) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Error");
                    builder.setMessage("No root detected.\nAscrecorder only works within rooted devices.");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                    return;
                }
            }

            // The cast happens after the check, so the error path above works from any Activity.
            final MainActivity mainActivity = (MainActivity) activity;
            final Dialog dialog = new Dialog(activity);

            dialog.setTitle(activity.getResources().getString(R.string.START_CAPTURE_TITLE));
            dialog.setContentView(R.layout.dialogstart);
            // The animation style is put on the window attributes before show() so it applies to
            // the opening transition.
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            final EditText editViewFileMovie = (EditText) dialog.findViewById(R.id.editTextMovieFile);

            final CheckBox radioButtonSelectApp = (CheckBox) dialog.findViewById(R.id.radioButtonSelectApplication);
            final LinearLayout linearLayoutSelectApp = (LinearLayout) dialog.findViewById(R.id.linearLayoutSelectedApp);
            final TextView editTextSelectedApp = (TextView) dialog.findViewById(R.id.textViewSelectedApp);
            final ImageView imageViewSelectedApp = (ImageView) dialog.findViewById(R.id.imageViewIconAppSelected);

            final RadioButton rbleft = (RadioButton) dialog.findViewById(R.id.radioButtonOrientationVerticalStartCapture);
            final RadioButton rbright = (RadioButton) dialog.findViewById(R.id.radioButtonOrientationHorizontalStartCapture);
            final Button buttonQuality = (Button) dialog.findViewById(R.id.buttonQualityStartCapture);

            // One of the two orientation buttons is always pre-checked from
            // Globals.LANDSCAPE_MODE, so the dialog never opens with neither selected.
            if (Globals.LANDSCAPE_MODE) {
                rbright.setChecked(true);
            } else {
                rbleft.setChecked(true);
            }

            //Bitrate
            buttonQuality.setText(""+ Globals.BITRATE_LOLLI);
            // The numeric bitrate set just above stays visible unless it matches a preset: 5000000
            // shows "High", while 3000000 would stay "3000000".
            if (Globals.BITRATE_LOLLI == 1000000)
                buttonQuality.setText("Low");
            else
                if (Globals.BITRATE_LOLLI == 2000000)
                    buttonQuality.setText("Mid");
                else
                if (Globals.BITRATE_LOLLI == 5000000)
                    buttonQuality.setText("High");


            // Choosing portrait takes effect immediately: the orientation request, both Globals
            // flags and the saved preferences change before OK or Cancel is pressed.
            rbleft.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        Globals.LANDSCAPE_MODE = false;
                        Globals.PORTRAIT_MODE = true;
                        utils.savePreferences();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            });

            // Mirror of the portrait listener; the two flags are always set as opposites.
            rbright.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        Globals.LANDSCAPE_MODE = true;
                        Globals.PORTRAIT_MODE = false;
                        utils.savePreferences();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            });

            // Opens a list whose index order is the reverse of the bitrates: index 0 "High" maps
            // to 5000000, 1 "Mid" to 2000000, 2 "Low" to 1000000.
            buttonQuality.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        CharSequence[] items = {"High", "Mid", "Low"};

                        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                        builder.setTitle("Select the quality of video");
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                switch (item) {
                                    case 0:
                                        Globals.BITRATE_LOLLI = 5000000;
                                        buttonQuality.setText("High");
                                        break;
                                    case 1:
                                        Globals.BITRATE_LOLLI = 2000000;
                                        buttonQuality.setText("Mid");
                                        break;
                                    case 2:
                                        Globals.BITRATE_LOLLI = 1000000;
                                        buttonQuality.setText("Low");
                                        break;
                                }
                                // The list has exactly three items, so one case always runs before
                                // preferences are saved.
                                utils.savePreferences();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            });

            // The selected-app summary row stays hidden until an app is picked in the sub-dialog.
            linearLayoutSelectApp.setVisibility(LinearLayout.GONE);

            // Stored in the static fields so they can be reached outside this method; each new
            // dialog replaces the previous references.
            buttonOkStartCapture = (Button) dialog.findViewById(R.id.buttonOkStart);
            buttonCancelStartCapture = (Button) dialog.findViewById(R.id.buttonCancelStart);

            // Unchecking only hides the summary row and leaves Globals.APP_LAUNCH as it was;
            // checking opens a picker with one row per entry in Globals.arrayListApps.
            radioButtonSelectApp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        if (!radioButtonSelectApp.isChecked()) {
                            linearLayoutSelectApp.setVisibility(LinearLayout.GONE);
                        } else {
                            // Alert.this is needed because inside the listener a bare "this" is
                            // the OnClickListener.
                            final MainActivity a = (MainActivity) Alert.this.activity;
                            final Dialog d = new Dialog(Alert.this.activity);
                            d.setTitle("Select application to launch.");
                            d.setContentView(R.layout.selectapptolaunch);
                            d.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;


                            final LinearLayout layoutApplications = (LinearLayout) d.findViewById(R.id.layerApplicationsSelect);

                            // Each entry is cast to InfoObject, whose icon, appname and pname fill
                            // the row; an empty list gives an empty picker.
                            for (int i = 0; i < Globals.arrayListApps.size(); i++) {
                                final InfoObject newInfo = (InfoObject) Globals.arrayListApps.get(i);

                                final LinearLayout layoutApp = new LinearLayout(a);
                                final LinearLayout layoutSeparator = new LinearLayout(a);
                                // A 1000 by 1 pixel gray strip with weight 1 serves as the line
                                // between rows.
                                final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(1000, 1, 1);
                                layoutSeparator.setLayoutParams(p);
                                layoutSeparator.setBackgroundColor(Color.GRAY);

                                layoutApp.setOrientation(LinearLayout.HORIZONTAL);

                                final ImageButton imageButtonApp = new ImageButton(a);
                                imageButtonApp.setBackgroundColor(Color.BLACK);
                                // The icon Drawable is painted into a bitmap of its intrinsic size
                                // so it can be scaled; an icon with no intrinsic size, reporting
                                // -1, gets one pixel.
                                Bitmap bitmap = Bitmap.createBitmap(
                                        Math.max(1, newInfo.icon.getIntrinsicWidth()),
                                        Math.max(1, newInfo.icon.getIntrinsicHeight()),
                                        Bitmap.Config.ARGB_8888);

                                //create a canvas to allow your drawable to paint on to the bitmap according to it's bounds
                                Canvas canvas = new Canvas(bitmap);
                                newInfo.icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                                newInfo.icon.draw(canvas);

                                // Icons are scaled to 100 by 100 pixels, or 30 by 30 when
                                // mainActivity.width is under 400; the false flag turns off
                                // filtering.
                                int size = 100;
                                if (mainActivity.width < 400)
                                    size = 30;
                                final Bitmap iconApp = Bitmap.createScaledBitmap(bitmap, size, size, false);
                                imageButtonApp.setImageBitmap(iconApp);

                                final TextView textViewAppName = new TextView(a);
                                textViewAppName.setText(newInfo.appname);

                                final CheckBox checkBox = new CheckBox(a);
                                // Only the row's checkbox picks the app: it fills the summary row,
                                // stores the package name in Globals.APP_LAUNCH and closes the
                                // picker. The icon and name have no listener.
                                checkBox.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            linearLayoutSelectApp.setVisibility(LinearLayout.VISIBLE);
                                            editTextSelectedApp.setText(newInfo.appname);
                                            imageViewSelectedApp.setImageBitmap(iconApp);
                                            Globals.APP_LAUNCH = newInfo.pname;
                                            d.dismiss();
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });

                                layoutApp.addView(checkBox);
                                layoutApp.addView(imageButtonApp);
                                layoutApp.addView(textViewAppName);

                                layoutApplications.addView(layoutApp);
                                layoutApplications.addView(layoutSeparator);
                            }

                            d.show();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            });


            // OK copies the checkbox state into Globals.LAUNCH_APP, disables the record button and
            // saves the typed file name with commit(), which writes synchronously before capture
            // starts.
            buttonOkStartCapture.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        if (!radioButtonSelectApp.isChecked() ) {
                            Globals.LAUNCH_APP = false;
                        } else {
                            Globals.LAUNCH_APP = true;
                        }
                        mainActivity.isCAPTURING_RESUME_BUG =  true;
                        mainActivity.buttonRecord.setEnabled(false);
                        SharedPreferences.Editor editor = mainActivity.mPrefs.edit();
                        editor.putString("PREF_FILE_NAME_USER", editViewFileMovie.getText().toString());
                        editor.commit();

                        // doCapture runs here only when showInterstitial returns 0; for any other
                        // value this method does not start it, though the dialog is still
                        // dismissed.
                        int rAdv = mainActivity.advShow.showInterstitial();
                        if (rAdv == 0) {
                            mainActivity.doCapture();
                        }
                        dialog.dismiss();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            });

            // Cancel re-enables recording and forces portrait no matter which orientation button
            // is checked; the Globals flags and saved preferences are left as they are.
            buttonCancelStartCapture.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        mainActivity.buttonRecord.setEnabled(true);
                        Alert.this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        dialog.dismiss();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            });

            // With cancelling off, Back and outside touches do nothing, so only OK or Cancel close
            // the dialog and set the record button's state.
            dialog.setCancelable(false);
            // The dark background is applied in onShow, once the window exists, instead of before
            // show().
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    ((Dialog) dialog).getWindow().setBackgroundDrawableResource(R.drawable.dialogstyledark);
                }
            });
            dialog.show();
        } catch (Exception e) {
            new Utils(this.activity).writeLog("Alert.createTimeDialog", e);
        }
    }



    /**
     * Same pattern as the audio dialog, bound to frameRateView and seekBarFrames.
     */
    public void createFrameDialog() {
        try {
            final MainActivity mainActivity = (MainActivity) activity;
            LayoutInflater inflaterFrame = LayoutInflater.from(activity);
            View viewDelay = inflaterFrame.inflate(R.layout.dialogframe, null);
            final EditText editViewFrame = (EditText) viewDelay.findViewById(R.id.editTextFrame);
            editViewFrame.setText(mainActivity.frameRateView.getText());

            editViewFrame.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (!editViewFrame.getText().toString().equals("")) {
                        // Besides an empty field, any non-numeric or out-of-range input is
                        // ignored, as the outer catch does not reach here.
                        int value;
                        try {
                            value = Integer.valueOf(editViewFrame.getText().toString());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // With a seek bar max of 60, "30" updates both the label and the bar,
                        // while "90" is dropped.
                        if (value <= mainActivity.seekBarFrames.getMax()) {
                            mainActivity.frameRateView.setText(editViewFrame.getText());
                            mainActivity.seekBarFrames.setProgress(value);
                        }
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            });

            Dialog d = new Dialog(this.activity);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(viewDelay);
            d.show();

        } catch (Exception e) {
            new Utils(this.activity).writeLog("Alert.createFrameDialog", e);
        }
    }

}
