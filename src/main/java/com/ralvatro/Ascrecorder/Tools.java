/*
 * Builds the tools tab's dialogs. Each do method calls showToolDialog with a title, an optional
 * label, whether a video must be picked, the views to reveal and a ToolStart. OK checks that a
 * video is picked when one is asked for and that the name is filled when its field shows. It then
 * calls the ToolStart, which reads and parses its own fields and calls startTool to show the
 * progress dialog and start ThreadTools. The chosen video travels through the static
 * MainActivity.FILE_TO_EDIT, which the radio buttons set. The audio track and mix tools first open
 * the file browser, then a second dialog with the picked path.
 */
package com.ralvatro.Ascrecorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import ua.com.vassiliev.androidfilebrowser.FileBrowserActivity;

/**
 * The tools tab. Each tool asks in one dialog for a recorded video and its own values, then shows
 * the progress dialog and runs ThreadTools, which reports to MainActivity.handlerTools. Adding an
 * audio track or mixing one picks the audio file with the file browser in between.
 */
public class Tools {

	/**
	 * Id of the managed progress dialog that startTool removes and shows again.
	 */
	static final int DIALOG_PROGRESS_TOOLS = 3;

	/**
	 * Starts the tool once its dialog is filled in; an empty or non-numeric value throws, and the
	 * dialog stays open.
	 */
	private interface ToolStart {
		/**
		 * An exception thrown here is caught by the OK handler, which shows a toast and leaves the
		 * dialog open.
		 */
		void start(Dialog dialog, String name) throws Exception;
	}

	public static void doSyncronizeAudio(final MainActivity activity) {
		showToolDialog(activity, "Synchronize audio", "Delay of the audio in seconds (negative cuts its start):", true, new ToolStart() {
			public void start(Dialog dialog, String name) throws Exception {
				String delay = getValue(dialog);
				// Only validates the text: "-2" or "1.5" pass and "abc" throws. The text itself,
				// not the parsed number, goes to ThreadTools.
				Float.valueOf(delay);
				startTool(activity, new ThreadTools(activity.handlerTools, activity, ThreadTools.DELAY_AUDIO, MainActivity.FILE_TO_EDIT, delay, name, 0));
			}
		}, R.id.editTextToolsValue, R.id.editTextToolsName);
	}

	public static void doMaximizeAudio(final MainActivity activity) {
		showToolDialog(activity, "Maximize audio", null, true, new ToolStart() {
			public void start(Dialog dialog, String name) {
				Boolean compress = ((CheckBox) dialog.findViewById(R.id.checkBoxToolsCompress)).isChecked();
				startTool(activity, new ThreadTools(activity.handlerTools, activity, ThreadTools.MAXIMIZE, MainActivity.FILE_TO_EDIT, name, compress));
			}
		}, R.id.checkBoxToolsCompress, R.id.editTextToolsName);
	}

	public static void doEffectsAudio(final MainActivity activity) {
		showToolDialog(activity, "Audio effects", "Amount of the effect (1 to 10):", true, new ToolStart() {
			public void start(Dialog dialog, String name) throws Exception {
				RadioGroup effects = (RadioGroup) dialog.findViewById(R.id.radioGroupToolsEffect);
				// The effect is the checked button's position in the group, so the order of the
				// buttons in the layout decides the number, with the first button giving 0.
				Integer effectId = effects.indexOfChild(effects.findViewById(effects.getCheckedRadioButtonId()));
				// Throws on an empty field or on a value such as "2.5", which keeps the dialog
				// open.
				Integer amount = Integer.valueOf(getValue(dialog));
				startTool(activity, new ThreadTools(activity.handlerTools, activity, ThreadTools.AUDIO_EFFECT, MainActivity.FILE_TO_EDIT, name, effectId, amount));
			}
		}, R.id.radioGroupToolsEffect, R.id.editTextToolsValue, R.id.editTextToolsName);
	}

	public static void doVideoCut(final MainActivity activity) {
		showToolDialog(activity, "Cut video", "Seconds to cut:", true, new ToolStart() {
			public void start(Dialog dialog, String name) throws Exception {
				// The start button picks CUT_START; any other state of the group picks CUT_END.
				Integer cutIn = ((RadioButton) dialog.findViewById(R.id.radioButtonToolsCutStart)).isChecked() ? ThreadTools.CUT_START : ThreadTools.CUT_END;
				Integer seconds = Integer.valueOf(getValue(dialog));
				startTool(activity, new ThreadTools(activity.handlerTools, activity, ThreadTools.VIDEO_CUT, MainActivity.FILE_TO_EDIT, name, cutIn, seconds, 0));
			}
		}, R.id.radioGroupToolsCut, R.id.editTextToolsValue, R.id.editTextToolsName);
	}

	public static void doAudioTrack(final MainActivity activity) {
		showToolDialog(activity, "Add audio track", null, true, new ToolStart() {
			public void start(Dialog dialog, String name) {
				// The name field is not revealed here, so OK only requires a picked video. The
				// picked video stays in FILE_TO_EDIT, because the second dialog passes false for
				// pickVideo and so neither clears nor changes it.
				activity.startActivityForResult(new Intent(activity, FileBrowserActivity.class), Constants.REQUEST_CODE_AUDIO_TRACK);
			}
		});
	}

	public static void doAudioMix(final MainActivity activity) {
		showToolDialog(activity, "Mix audio", null, true, new ToolStart() {
			public void start(Dialog dialog, String name) {
				activity.startActivityForResult(new Intent(activity, FileBrowserActivity.class), Constants.REQUEST_CODE_AUDIO_MIX);
			}
		});
	}

	/**
	 * Second step of the audio track, once the file browser has given the audio file.
	 */
	public static void showDialogAudioTrackSecond(final MainActivity activity, final String audioPath) {
		showToolDialog(activity, "Add audio track", "Audio: " + audioPath, false, new ToolStart() {
			public void start(Dialog dialog, String name) {
				startTool(activity, new ThreadTools(activity.handlerTools, activity, ThreadTools.AUDIO_TRACK, MainActivity.FILE_TO_EDIT, audioPath, name));
			}
		}, R.id.editTextToolsName);
	}

	public static void showDialogAudioMixSecond(final MainActivity activity, final String audioPath) {
		// Validated as a float as with the delay, e.g. "0.5", and passed on as text.
		showToolDialog(activity, "Mix audio", "Volume of " + audioPath + " (1 keeps it, 0.5 is half):", false, new ToolStart() {
			public void start(Dialog dialog, String name) throws Exception {
				String volume = getValue(dialog);
				Float.valueOf(volume);
				startTool(activity, new ThreadTools(activity.handlerTools, activity, ThreadTools.AUDIO_MIX, MainActivity.FILE_TO_EDIT, audioPath, name, volume));
			}
		}, R.id.editTextToolsValue, R.id.editTextToolsName);
	}

	/**
	 * Chooses the text by the id of the pressed info button; any id not listed gets the cut video
	 * text.
	 */
	public static void showInfoToolsButtons(MainActivity activity, View view) {
		String info;
		switch (view.getId()) {
		case R.id.buttonInfoSync:
			info = "Synchronize audio moves the sound of a recording: a positive delay in seconds starts it later, a negative one cuts its start so that it plays earlier.";
			break;
		case R.id.buttonInfoMax:
			info = "Maximize audio makes the sound of a recording as loud as it can be without clipping. Compress also evens out its quiet and loud parts.";
			break;
		case R.id.buttonInfoEffect:
			info = "Audio effects turn the sound of a recording into Robot, Reverb, Squirrel or Demon; the amount, from 1 to 10, sets how strong.";
			break;
		case R.id.buttonInfoAudioTrack:
			info = "Add audio track replaces the sound of a recording with an audio file that you pick.";
			break;
		case R.id.buttonInfoAudioMix:
			info = "Mix audio adds an audio file that you pick to the sound of a recording, at the volume you choose.";
			break;
		default:
			info = "Cut video removes the seconds you give from the start or from the end of a recording.";
			break;
		}
		final Dialog dialog = new Dialog(activity);
		dialog.setTitle("Info");
		dialog.setContentView(R.layout.dialoggeneric);
		((TextView) dialog.findViewById(R.id.textViewDialogChooseFileAudio)).setText(info);
		dialog.findViewById(R.id.buttonOkChooseFileAudio).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		showDark(dialog);
	}

	/**
	 * Whole seconds of a video, from the "Duration: hh:mm:ss.xx" that ffmpeg prints for it; 0 when
	 * it can't be read.
	 */
	public static Long getDurationVideo(Activity activity, String path) {
		try {
			// With only an input, ffmpeg prints the file's details and exits. Shell merges
			// standard error into the output, so the Duration line is in the returned text. The
			// path is quoted for the shell.
			String info = Shell.exec(Globals.EXEC_FFMPEG_WITH_PATH + " -i " + Utils.shellQuote(path));
			// Skips the 9 characters of "Duration:". From "Duration: 00:01:05.48, start: 0" the
			// text up to the comma gives 00, 01 and 05.48, which is 0 + 60 + 5 = 65 seconds, with
			// the fraction dropped.
			info = info.substring(info.indexOf("Duration:") + 9);
			String[] time = info.substring(0, info.indexOf(",")).trim().split(":");
			return Long.valueOf(time[0]) * 3600 + Long.valueOf(time[1]) * 60 + Double.valueOf(time[2]).longValue();
		} catch (Exception e) {
			new Utils(activity).writeLog("Tools.getDurationVideo", e);
			// Any parse or run failure is logged and gives 0.
			return 0L;
		}
	}

	private static String getValue(Dialog dialog) {
		return ((EditText) dialog.findViewById(R.id.editTextToolsValue)).getText().toString().trim();
	}

	private static void startTool(MainActivity activity, ThreadTools threadTools) {
		// Removing first makes showDialog create the dialog again instead of reusing the one
		// cached from an earlier tool.
		activity.removeDialog(DIALOG_PROGRESS_TOOLS);
		activity.showDialog(DIALOG_PROGRESS_TOOLS);
		// The thread starts only after the progress dialog is shown.
		threadTools.start();
	}

	/**
	 * Opens the dialog of a tool with the views given by id shown; with pickVideo it lists the
	 * recorded videos as the play list does, the first one picked.
	 */
	private static void showToolDialog(final MainActivity activity, String title, String label, final boolean pickVideo, final ToolStart toolStart, int... shownViews) {
		final Dialog dialog = new Dialog(activity);
		dialog.setTitle(title);
		dialog.setContentView(R.layout.dialogtools);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		for (int id : shownViews) {
			// Only the ids given are made visible; the other views keep the visibility the layout
			// gives them.
			dialog.findViewById(id).setVisibility(View.VISIBLE);
		}
		TextView textLabel = (TextView) dialog.findViewById(R.id.textViewToolsLabel);
		if (label != null) {
			textLabel.setText(label);
		}
		if (pickVideo) {
			// Cleared so that OK refuses until a video of this dialog is picked, instead of
			// reusing a path from an earlier tool.
			MainActivity.FILE_TO_EDIT = "";
			File folder = new File(Globals.TMP_FOLDER);
			// Lists the public Movies/ascrecorder folder when isLollipod is true, otherwise
			// Globals.TMP_FOLDER.
			if (Utils.isLollipod()) {
				folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "/ascrecorder/");
			}
			// With no label of its own, the label shows the folder being listed.
			if (label == null) {
				textLabel.setText("Path: " + folder.getAbsolutePath());
			}
			RadioGroup videos = new RadioGroup(activity);
			((ScrollView) dialog.findViewById(R.id.scrollViewToolsVideos)).addView(videos);
			// listFiles gives null when the folder is missing or unreadable; the list then stays
			// empty and OK shows the toast.
			File[] files = folder.listFiles();
			if (files != null) {
				for (final File file : files) {
					if (file.getName().endsWith(".mp4")) {
						RadioButton radio = new RadioButton(activity);
						radio.setText(file.getName());
						radio.setTextColor(Color.WHITE);
						radio.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								MainActivity.FILE_TO_EDIT = file.getAbsolutePath();
							}
						});
						videos.addView(radio);
						// The first .mp4 found is clicked, which checks it and sets FILE_TO_EDIT,
						// so a video is picked by default.
						if (videos.getChildCount() == 1) {
							radio.performClick();
						}
					}
				}
			}
		} else {
			dialog.findViewById(R.id.scrollViewToolsVideos).setVisibility(View.GONE);
		}

		((Button) dialog.findViewById(R.id.buttonOkTools)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = ((EditText) dialog.findViewById(R.id.editTextToolsName)).getText().toString().trim();
				try {
					// The name is required only when its field is visible, which it is not for the
					// first dialogs of the audio track and mix.
					if ((pickVideo && MainActivity.FILE_TO_EDIT.equals(""))
							|| (dialog.findViewById(R.id.editTextToolsName).getVisibility() == View.VISIBLE && name.equals(""))) {
						throw new Exception("Empty field");
					}
					toolStart.start(dialog, name);
					// Reached only when start did not throw, so a bad value keeps the dialog open
					// for correction.
					dialog.dismiss();
				} catch (Exception e) {
					Toast.makeText(activity, "Please pick a video and fill in every field.", Toast.LENGTH_LONG).show();
				}
			}
		});
		((Button) dialog.findViewById(R.id.buttonCancelTools)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		showDark(dialog);
	}

	private static void showDark(Dialog dialog) {
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dialogInterface) {
				((Dialog) dialogInterface).getWindow().setBackgroundDrawableResource(R.drawable.dialogstyledark);
			}
		});
		dialog.show();
	}
}
