/*
 * Static helpers used across the app: text formatting for lists, durations and stack traces,
 * file-name and folder handling that keeps only .mp3 files, and Android UI helpers for toasts,
 * dialogs, permissions, locale and scaled icons. The methods share no state; each works only on
 * its arguments and the given Context. listFiles and listFilesRecursive both filter through
 * isFileTypeExcluded, and convertTime pads with requiredDigits. checkPermission builds its message
 * with the two-argument getQuotes and shows it through showDialog, and getIconByType sizes its
 * icon through getIconSize, getScreenSize and scaleDrawable. checkGDPR keeps the ad SDK's consent
 * in step with answers stored through PrefFactory.
 */
package si.garnodor.playlister.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import si.garnodor.playlister.R;
import si.garnodor.playlister.constants.Const;
import si.garnodor.playlister.objects.Mp3Data;

@SuppressWarnings("unused")
public class Util {

	/**
	 * Linear scan using equals, so a null entry in the list never matches; a null value or a null
	 * or empty list gives false.
	 */
	public static boolean isListed(String obj, List<String> objList) {
		boolean found = false;
		if (obj != null && objList != null && objList.size() != 0) {
			for (int i=0;i<objList.size();i++) {
				String comp = objList.get(i);
				if (obj.equals(comp)) return true;
			}
		}
		return found;
	}

	/**
	 * Joins the items' string forms as a quoted, comma-separated list, e.g. two items give "'a',
	 * 'b'"; an empty or null list gives "''", and a null item is written as null.
	 */
	public static String getQuotesData(List<Mp3Data> inputList) throws Exception {
		String output = null;
		if (inputList == null || inputList.size() == 0) {
			output = "''";
		} else {
			output = "'";
			for (int i=0;i<inputList.size();i++) {
				Object val = "" + inputList.get(i);
				output += val;
				if (i == inputList.size() - 1) {
					output += "'";
				} else {
					output += "', '";
				}
			}
		}
		return output;
	}

	/**
	 * Same quoting as getQuotesData but for strings: ["x","y"] gives "'x', 'y'" and a single item
	 * "x" gives "'x'".
	 */
	public static String getQuotes(List<String> inputList) throws Exception {
		String output = null;
		if (inputList == null || inputList.size() == 0) {
			output = "''";
		} else {
			output = "'";
			for (int i=0;i<inputList.size();i++) {
				Object val = inputList.get(i);
				output += val;
				if (i == inputList.size() - 1) {
					output += "'";
				} else {
					output += "', '";
				}
			}
		}
		return output;
	}

	/**
	 * Looks the path up through the system class loader and throws instead of returning null when
	 * nothing is found.
	 */
	public static URL getResourceUrl(String fileLocation) throws Exception {
		URL url = ClassLoader.getSystemResource(fileLocation);
		if (url == null) {
			throw new Exception("File location '" + fileLocation + "' is not valid.");
		}
		return url;
	}

	public static boolean renameFile(File oldName, File newName) throws Exception {
		// A failed rename shows up as a false result, not as an exception.
		return oldName.renameTo(newName);
	}

	/**
	 * Left-pads the string form with zeros to the wanted width, or cuts it from the left end when
	 * longer: 7 with 2 digits gives "07", 123 with 2 digits gives "12"; null input gives null.
	 */
	public static String requiredDigits(Object input, int digits) {
		String output = null;
		if (input != null) {
			output = "" + input;
			if (output.length()>digits) {
				output = output.substring(0, digits);
			} else if (output.length() != digits) {
				int count = digits - output.length();
				output = "";
				while (count != 0) {
					output = output + "0";
					count--;
				}
				output = output + input;
			}
		}
		return output;
	}

	public static String removeFileType(String fileName) {
		String s = null;
		if (fileName != null) {
			// The last dot is used, so "a.b.mp3" gives "a.b"; a name with no dot gives null, not
			// the name itself.
			int deli = fileName.lastIndexOf(".");
			if (deli != -1) {
				s = fileName.substring(0, deli);
			}
		}
		return s;
	}

	public static String getFileType(String fileName) throws Exception {
		String fileType = null;
		if (fileName == null || fileName.equals("")) {
			fileType = null;
		} else {
			int dotIndex = fileName.lastIndexOf(".");
			// A leading dot or no dot returns the whole name: ".hidden" stays ".hidden" and
			// "noext" stays "noext", while "song.mp3" gives "mp3".
			if (dotIndex == 0 || dotIndex == -1) {
				fileType = fileName;
			} else {
				fileType = fileName.substring(dotIndex + 1);
			}
		}
		return fileType;
	}

	public static List<File> listFiles(String folderName) throws Exception {
		List<File> outList = new ArrayList<File>();
		if (folderName != null) {
			File folder = new File(folderName);
			// Lists one level only and skips subfolders; a missing or unreadable folder lists nothing.
			File[] entries = folder.listFiles();
			for (final File fileEntry : entries != null ? entries : new File[0]) {
				// Only files whose absolute path ends in .mp3, in any letter case, are kept.
				if (!fileEntry.isDirectory() && !isFileTypeExcluded(fileEntry)) {
					outList.add(fileEntry);
				}
			}
		}
		return outList;
	}

	public static String removeFolder(String fileName) {
		String name = null;
		if (fileName == null || fileName.equals("")) {
			name = null;
		} else {
			// Splits on the platform's file.separator, so "/a/b.mp3" gives "b.mp3"; a separator
			// only at index 0, as in "/x", returns the input unchanged.
			int separatorIndex = fileName.lastIndexOf(System.getProperty("file.separator"));
			if (separatorIndex == 0 || separatorIndex == -1) {
				name = fileName;
			} else {
				name = fileName.substring(separatorIndex + 1);
			}
		}
		return name;
	}

	public static String getFolder(String fileName) {
		String folderName = null;
		if (fileName == null || fileName.equals("")) {
			folderName = null;
		} else {
			int separatorIndex = fileName.lastIndexOf(System.getProperty("file.separator"));
			// Mirrors removeFolder: "/a/b.mp3" gives "/a", while a name with no separator, or one
			// only at index 0, is returned whole.
			if (separatorIndex == 0 || separatorIndex == -1) {
				folderName = fileName;
			} else {
				folderName = fileName.substring(0, separatorIndex);
			}
		}
		return folderName;
	}

	/**
	 * Returns false, meaning keep, only for a non-null file with an .mp3 path; everything else,
	 * null included, counts as excluded.
	 */
	public static boolean isFileTypeExcluded(File file) throws Exception {
		if (file != null) {
			String fileName = file.getAbsolutePath();
			if (fileName != null && fileName.toLowerCase().endsWith(".mp3")) {
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	/**
	 * Depth-first walk: each subfolder's .mp3 files are added where that folder appears in its
	 * parent's listing, whose order the platform does not fix.
	 */
	public static List<File> listFilesRecursive(String folderName) throws Exception {
		List<File> outList = new ArrayList<File>();
		if (folderName != null) {
			File folder = new File(folderName);
			if (folder != null) {
				if (folder.listFiles() != null) {
					for (final File fileEntry : folder.listFiles()) {
						if (fileEntry.isDirectory()) {
							outList.addAll(listFilesRecursive(fileEntry.getAbsolutePath()));
						} else if (!fileEntry.isDirectory() && !isFileTypeExcluded(fileEntry)) {
							outList.add(fileEntry);
						}
					}
				}
			}
		}
		return outList;
	}

	/**
	 * Formats seconds as h:mm:ss, or m:ss when under an hour: 3725 gives "1:02:05", 65 gives
	 * "1:05", 3600 gives "1:00:00" and 0 gives "0:00".
	 */
	public static String convertTime(Long timeInSec) {
		String s = "";
		// The remainders split the total into whole hours, the minutes left in the hour and the
		// seconds left in the minute.
		Long h = (timeInSec/3600);
		Long m = (timeInSec%3600)/60;
		Long sec = ((timeInSec%3600)%60);
		if (h>0) {
			s += (h + ":");
		}
		if (m>0) {
			// Minutes are zero-padded only when an hour part comes before them.
			if (h>0) {
				s += Util.requiredDigits(m, 2);
			} else {
				s += m;
			}
		} else {
			if (h>0) {
				s += "00";
			} else {
				s += "0";
			}
		}
		s += ":";
		if (sec>0) {
			s += Util.requiredDigits(sec, 2);
		} else {
			s += "00";
		}
		return s;
	}

	/**
	 * Builds the exception's text and frames, one per line, then appends only the innermost cause
	 * with its frames; causes between the outer and innermost one are left out.
	 */
	public static String getStackTrace(final Throwable ex) {
		String output = "";
		if (ex != null) {
			output = "\nException:\n" + ex + "\n";
			StackTraceElement[] elements = ex.getStackTrace();
			// An exception with no recorded frames yields an empty string, even though its message
			// was already built.
			if (elements == null || elements.length == 0) {
				output = "";
			} else {
				int i;
				for (i=0;i<elements.length;i++) {
					output += elements[i];
					if (i == elements.length - 1) {
						output += "";
					} else {
						output += "\n";
					}
				}
				// walk down to the innermost cause
				Throwable rootException = null;
				Throwable processException = ex.getCause();
				while (processException != null) {
					rootException = processException;
					processException = processException.getCause();
				}
				if (rootException != null) {
					output += ("\n\nCaused by:\n" + rootException + "\n");
					elements = rootException.getStackTrace();
					if (elements == null || elements.length == 0) {
						return output;
					} else {
						for (i = 0; i < elements.length; i++) {
							output += elements[i];
							if (i == elements.length - 1) {
								output += "";
							} else {
								output += "\n";
							}
						}
					}
				} else {
					return output;
				}
			}
		}
		return output;
	}

	/**
	 * Takes milliseconds; with useLong each non-zero unit is listed, so 125000 gives "2 m 5 s",
	 * and 0 gives an empty string.
	 */
	public static String convertMpTime(long startTime, boolean useLong) {
		String output = null;
		if (startTime < 0) {
			throw new IllegalArgumentException("Duration must be greater than zero!");
		}
		long diff = startTime;
		long diffDays = TimeUnit.MILLISECONDS.toDays(diff);
		diff -= TimeUnit.DAYS.toMillis(diffDays);
		long diffHours = TimeUnit.MILLISECONDS.toHours(diff);
		diff -= TimeUnit.HOURS.toMillis(diffHours);
		long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
		diff -= TimeUnit.MINUTES.toMillis(diffMinutes);
		long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
		if (useLong) {
			output = "";
			if (diffDays > 0) {
				output += diffDays + " d";
			}
			if (diffHours > 0) {
				if (!"".equals(output)) {
					output += " ";
				}
				output += diffHours + " h";
			}
			if (diffMinutes > 0) {
				if (!"".equals(output)) {
					output += " ";
				}
				output += diffMinutes + " m";
			}
			if (diffSeconds > 0) {
				if (!"".equals(output)) {
					output += " ";
				}
				output += diffSeconds + " s";
			}
		} else {
			// The short form shows only minutes and seconds of what is left after days and hours
			// are removed, so 3725000 ms gives "2:05".
			output = String.format("%d:%02d", diffMinutes, diffSeconds);
		}
		return output;
	}

	/**
	 * Reads the "key_language" preference, default "en", and updates the context's resource
	 * configuration so resources looked up afterwards use that language.
	 */
	public static void setLocale(Context context) {
		final Resources res = context.getResources();
		final Configuration conf = res.getConfiguration();
		String currentLocaleStr = PreferenceManager.getDefaultSharedPreferences(context).getString("key_language", "en");
		conf.locale = new Locale(currentLocaleStr);
		res.updateConfiguration(conf, res.getDisplayMetrics());
	}

	/**
	 * Checks that some activity can handle the intent before starting it, so an unhandled intent
	 * shows the msgCode string resource as a toast instead of failing to launch.
	 */
	public static boolean startActivity(Context context, Intent i, int msgCode) throws Exception {
		boolean success = false;
		final PackageManager packageManager = context.getPackageManager();
		final List<ResolveInfo> list = packageManager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
		if (list != null && list.size() > 0) {
			context.startActivity(i);
			success = true;
		} else {
			print(context, context.getResources().getString(msgCode));
		}
		return success;
	}

	/**
	 * Assumes the drawable is a BitmapDrawable, since the cast fails for any other kind; filtering
	 * is off, so scaling uses nearest-neighbour sampling.
	 */
	public static Drawable scaleDrawable(Drawable original, int width, int height, Resources res) throws Exception {
		if (original == null) {
			throw new Exception("Invalid drawable: " + original);
		}
		Drawable output = new BitmapDrawable(res,
				Bitmap.createScaledBitmap(((BitmapDrawable) original).getBitmap(), width, height, false));
		return output;
	}

	public static void print(Context context, String s) {
		Toast.makeText(context, s, Toast.LENGTH_LONG).show();
	}

	public static void printShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Gathers the permissions not yet granted, shows a dialog naming them and then asks the system
	 * for the whole given array, with Const.GET_PERMISSIONS_REQUEST as the request code the
	 * activity receives with the result.
	 */
	public static void checkPermission(Activity activity, String[] permissions) throws Exception {
		// before Android 6.0 permissions are granted at install
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (permissions != null && permissions.length > 0) {
				List<String> notGrantedPermissions = new ArrayList<String>();
				List<String> notGrantednames = new ArrayList<String>();
				for (int i=0;i<permissions.length;i++) {
					String permission = permissions[i];
					if (permission != null) {
						if (ContextCompat.checkSelfPermission(activity,
								permission)
								!= PackageManager.PERMISSION_GRANTED) {
							notGrantedPermissions.add(permission);
							String permissionsName = "";
							// Only these three permissions get a readable name; any other missing
							// permission adds an empty string, which appears in the message as a
							// bare " - " line.
							if (Manifest.permission.READ_CONTACTS.equals(permission)) {
								permissionsName = "Read contacts";
							} else if (Manifest.permission.WRITE_CONTACTS.equals(permission)) {
								permissionsName = "Write contacts";
							} else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
								permissionsName = "Write external storage";
							}
							notGrantednames.add(permissionsName);
						}
					}
				}
				if (notGrantedPermissions != null && notGrantedPermissions.size()>0) {
					// Uses the bullet form of getQuotes, so each name goes on its own " - " line
					// below the explanation.
					showDialog(activity.getResources().getString(R.string.dialog_title_missing_permissions), activity.getResources().getString(R.string.app_name) + " " + activity.getResources().getString(R.string.dialog_missing_permissions) + "\n\n" + getQuotes(notGrantednames, false), activity);
					ActivityCompat.requestPermissions(activity,
							permissions,
							Const.GET_PERMISSIONS_REQUEST);
				}
			}
		}
	}

	/**
	 * On first run it asks the user through a Yes/No dialog and stores the answer; later runs pass
	 * the stored answer and its time to the ad SDK again, so the SDK gets the same choice on every
	 * start.
	 */
	public static void checkGDPR(Activity activity) throws Exception {
		if (activity == null) {
			throw new Exception("Invalid activity: null");
		}
		final Context context = activity.getApplicationContext();
		// PREF_GDPR_CONSENT records that a question was answered, not what the answer was; the
		// answer itself lives in PREF_GDPR_ANSWER.
		boolean gdpr_consent = (Boolean)PrefFactory.getPrefValue(PrefFactory.PREF_GDPR_CONSENT, false, context);
		if (gdpr_consent == false) {
			final Resources res = activity.getResources();
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					long currentTime = System.currentTimeMillis();
					switch (which){
						case DialogInterface.BUTTON_POSITIVE:
							// Yes button clicked
							StartAppSDK.setUserConsent(context, "pas", currentTime, true);
							try {
								PrefFactory.setPrefValue(PrefFactory.PREF_GDPR_CONSENT, true, context);
								PrefFactory.setPrefValue(PrefFactory.PREF_GDPR_ANSWER, true, context);
								PrefFactory.setPrefValue(PrefFactory.PREF_GDPR_DATE, currentTime, context);
							} catch (Exception e) {
								Log.e("Util.checkGDPR", Util.getStackTrace(e));
							}
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							// No button clicked
							StartAppSDK.setUserConsent(context, "pas", currentTime, false);
							try {
								// The flag is set to true on No as well, so a refusal also stops
								// the dialog from being shown again.
								PrefFactory.setPrefValue(PrefFactory.PREF_GDPR_CONSENT, true, context);
								PrefFactory.setPrefValue(PrefFactory.PREF_GDPR_ANSWER, false, context);
								PrefFactory.setPrefValue(PrefFactory.PREF_GDPR_DATE, currentTime, context);
							} catch (Exception e) {
								Log.e("Util.checkGDPR", Util.getStackTrace(e));
							}
							break;
						default:
							break;
					}
				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(res.getString(R.string.dialog_title_gdpr_request)).setNegativeButton(res.getString(R.string.label_no), dialogClickListener)
					.setPositiveButton(res.getString(R.string.label_yes), dialogClickListener).show();
		} else {
			// A missing time defaults to 0L and a missing answer to false, so the SDK then gets a
			// refusal.
			boolean answer = (Boolean)PrefFactory.getPrefValue(PrefFactory.PREF_GDPR_ANSWER, false, context);
			long date = (Long)PrefFactory.getPrefValue(PrefFactory.PREF_GDPR_DATE, 0L, context);
			StartAppSDK.setUserConsent (context, "pas", date, answer);
		}
	}

	/**
	 * The dialog cannot be cancelled with Back or an outside touch, so the OK button is the only
	 * way to close it.
	 */
	public static void showDialog(String title, String msg, Context ctx) {
		final Dialog dialog = new Dialog(ctx);
		dialog.setTitle(title);
		dialog.setCancelable(false);
		LinearLayout ll = new LinearLayout(ctx);
		ll.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(ctx);
		text.setText(msg);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.weight = 1.0f;
		// Margins are given in raw pixels, so the spacing looks smaller on denser screens.
		lp1.setMargins(15, 15, 15, 15);
		text.setLayoutParams(lp1);
		ll.addView(text);
		Button dialogButton = new Button(ctx);
		dialogButton.setText(ctx.getResources().getString(R.string.button_ok));
		dialogButton.setGravity(Gravity.CENTER);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.weight = 1.0f;
		lp2.gravity = Gravity.CENTER;
		dialogButton.setLayoutParams(lp2);
		ll.addView(dialogButton);
		dialog.addContentView(ll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();
	}

	/**
	 * With quotes true this matches getQuotes(List); with false each item becomes a " - " line, so
	 * ["x","y"] gives " - x\n - y". An empty or null list still gives "''".
	 */
	public static String getQuotes(List<String> inputList, boolean quotes) throws Exception {
		String output = null;
		if (inputList == null || inputList.size() == 0) {
			output = "''";
		} else {
			output = " - ";
			if (quotes) {
				output = "'";
			}
			for (int i=0;i<inputList.size();i++) {
				Object val = inputList.get(i);
				output += val;
				if (i == inputList.size() - 1) {
					if (quotes) {
						output += "'";
					}
				} else if (quotes) {
					output += "', '";
				} else {
					output += "\n - ";
				}
			}
		}
		return output;
	}

	/**
	 * Array version of getQuotes: ["a", 1] gives "'a', '1'".
	 */
	public static String getQuotes(Object[] inputList) throws Exception {
		String output = null;
		if (inputList == null || inputList.length == 0) {
			output = "''";
		} else {
			output = "'";
			for (int i=0;i<inputList.length;i++) {
				Object val = inputList[i];
				output += val;
				if (i == inputList.length - 1) {
					output += "'";
				} else {
					output += "', '";
				}
			}
		}
		return output;
	}

	/**
	 * Returns the default display's size in pixels, or null when reading it throws.
	 */
	public static Point getScreenSize(WindowManager wm) {
		Point point = null;
		try {
			Display display = wm.getDefaultDisplay();
			point = new Point();
			display.getSize(point);
		} catch (Exception e) {
			Log.e("Util.getScreenSize", e+"");
			point = null;
		}
		return point;
	}

	/**
	 * Multiplies the shorter screen side by the ratio, so on a 1080x1920 screen a ratio of 0.07
	 * gives 75 after truncation; any failure, including a null screen size, gives -1.
	 */
	public static int getIconSize(float ratio, Context context) {
		int iconSize = -1;
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Point point = Util.getScreenSize(wm);
			int width = point.x;
			int height = point.y;
			if (width < height) {
				iconSize = (int) (width * ratio);
			} else {
				iconSize = (int) (height * ratio);
			}
		} catch (Exception e) {
			Log.e("Util.getIconSize", e+"");
			iconSize = -1;
		}
		return iconSize;
	}

	/**
	 * The type argument is not used; every call returns the same file icon scaled to 7% of the
	 * shorter screen side, or null when loading or scaling throws.
	 */
	public static Drawable getIconByType(String type, Context context) {
		Drawable icon = null;
		try {
			Resources res = context.getResources();
			int iconSize = Util.getIconSize(0.07f, context);
			icon = Util.scaleDrawable(res.getDrawable(R.drawable.file_icon), iconSize, iconSize, res);
		} catch (Exception e) {
			Log.e("Util.getIconByType", Util.getStackTrace(e));
			icon = null;
		}
		return icon;
	}
}
