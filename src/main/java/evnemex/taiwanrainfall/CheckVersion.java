/*
 * Checks in the background whether an app store page lists a newer version than the installed one,
 * then offers to install it or to skip it. The task posts to the URL passed as its first parameter
 * and scans the returned page line by line for a softwareVersion value. It records the installed,
 * latest and skipped versions in a named preference store and returns whether to ask the user.
 * onPostExecute shows the dialog on the UI thread. Its buttons either open the store page or
 * record the version as skipped, so that version is not offered again. The outer fields carry the
 * found versions out of the task.
 */
package evnemex.taiwanrainfall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.evnemex.util.PreferenceUsage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public class CheckVersion {
    /**
     * Both fields are written from the background thread only when a page line matches; otherwise
     * they stay null.
     */
    public String strCurrentVerOutput;
    public String strAppLocalVerOutput;

    /**
     * This is a non-static inner class, so it is created through an instance of CheckVersion,
     * which receives the found versions.
     */
    public class CheckVersionAsyncTask extends AsyncTask<String, Void, Boolean> {
        Activity actSource;
        /**
         * strAppDomainName is the package id placed in the store URLs, and strPreName names the
         * preference store.
         */
        String strAppDomainName, strPreName;
        /**
         * strCurrentVersion stays null until a page line matches the version pattern.
         */
        public String strAppLocalVersion = "", strCurrentVersion;
        String TAG_LOG_VER = "MSG_VER";
        String TAG_APP_LOCAL_VER = "TagAppLocalVer";
        String TAG_APP_CURRENT_VER = "TagCurrentVer";
        /**
         * The version the user chose to skip, read again at the start of each check.
         */
        String TAG_APP_SKIP_VER = "TagAppSkipVer";
        String strAppSkipVer;

        public CheckVersionAsyncTask(Activity activitySourceInput, String strAppDomainNameSourceInput, String strPreNameSourceInput) {
            actSource = activitySourceInput;
            strAppDomainName = strAppDomainNameSourceInput;
            strPreName = strPreNameSourceInput;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The URL comes from the first argument of execute, so at least one argument is
            // required.
            String url = params[0];
            String content = "";
            String line;
            HttpPost post = new HttpPost(url);
            HttpClient client = AndroidHttpClient.newInstance("android");
            HttpResponse reponse;
            BufferedReader reader = null;
            boolean isNeedUpdate = false;
            try {
                strAppLocalVersion = getAppLocalVer();
                PreferenceUsage pu = new PreferenceUsage(actSource, strPreName);
                // The installed version is stored on every run, before any network access.
                pu.writeSingleStringVar(TAG_APP_LOCAL_VER, strAppLocalVersion);
                // A skip version that was never saved reads as an empty string, which can never
                // equal a matched version because the pattern needs at least one digit or dot.
                strAppSkipVer = pu.readSingleStrVar(TAG_APP_SKIP_VER);
                reponse = client.execute(post);
                reader = new BufferedReader(new InputStreamReader(reponse.getEntity().getContent()));

                // Regular expression to find the version number on the store page
                Pattern p = Pattern.compile("\"softwareVersion\"\\W*([\\d\\.]+)");

                // Each matching line overwrites the previous match, so the last match on the page
                // wins.
                do {
                    line = reader.readLine();

                    if (line != null) {
                        // Construct a match object for the current line
                        Matcher matcher = p.matcher(line);

                        if (matcher.find()) {
                            // Keep the matched version
                            strCurrentVersion = matcher.group(1);
                            strCurrentVerOutput = strCurrentVersion;
                            strAppLocalVerOutput = strAppLocalVersion;
                            Log.v(TAG_LOG_VER, "googleplay ver.: " + strCurrentVersion);
                            Log.v(TAG_LOG_VER, "app local ver.: " + strAppLocalVersion);
                            Log.v(TAG_LOG_VER, "skip ver:" + strAppSkipVer);

                        }
                        // The whole page is joined without line breaks and is used only for the
                        // log.
                        content += line;

                    }

                } while (line != null);

                // strCurrentVersion is still null when no line matched, and then nothing is asked.
                pu.writeSingleStringVar(TAG_APP_CURRENT_VER, strCurrentVersion);
                // Compares the numbers part by part, so "1.10" is newer than "1.9".
                if (strCurrentVersion != null && compareVersions(strCurrentVersion, strAppLocalVersion) > 0) {
                    // A newer version triggers the prompt only if it is not the skipped one. For
                    // example, store 1.3, installed 1.2 and skipped 1.3 give false.
                    if (strCurrentVersion.compareTo(strAppSkipVer) != 0) {
                        isNeedUpdate = true;
                    } else {
                        isNeedUpdate = false;
                    }
                } else {
                    isNeedUpdate = false;
                }
                Log.v(TAG_LOG_VER, content);
                Log.v(TAG_LOG_VER + " isNeedUpdate:", String.valueOf(isNeedUpdate));
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                Log.v(TAG_LOG_VER, "close reader");
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The client is shut down whatever the outcome, so each task uses its own client
                // once.
                client.getConnectionManager().shutdown();
            }

            return isNeedUpdate;
        }

        @Override
        protected void onPostExecute(Boolean isNeedUpdate) {
            super.onPostExecute(isNeedUpdate);
            // onPostExecute runs on the UI thread, so the dialog can be built on the Activity
            // here.
            if (isNeedUpdate) {
                AlertDialog alertDialog = getAlertDialog("目前已有更新版程式！版本號碼:" + strCurrentVersion, "您手機目前版本號碼為:" + strAppLocalVersion + ",是否前往安裝新版程式?");
                alertDialog.show();
            }
        }

        private AlertDialog getAlertDialog(String title, String message) {
            AlertDialog.Builder builder = new AlertDialog.Builder(actSource);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("前往安裝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(actSource, "前往安裝更新版程式", Toast.LENGTH_SHORT).show();
                    // Leaves the choice to the store page. Nothing is saved, so the prompt returns
                    // on the next check if the app is still older.
                    openGooglePlayPage();//前往更新頁面
                }
            });
            builder.setNegativeButton("略過", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(actSource, "已為您略過此版程式", Toast.LENGTH_SHORT).show();
                    PreferenceUsage pu = new PreferenceUsage(actSource, strPreName);
                    // Saves the store version as both current and skipped, so later checks against
                    // the same store version return false.
                    pu.writeSingleStringVar(TAG_APP_CURRENT_VER, strCurrentVersion);
                    pu.writeSingleStringVar(TAG_APP_SKIP_VER, strCurrentVersion);
                }
            });
            return builder.create();
        }

        /**
         * Open Google play store page by using app domain name.
         */
        public void openGooglePlayPage() {
            try {

                // The market: scheme goes to a store app; if no app handles it, the web URL below
                // is opened instead.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + strAppDomainName));
                actSource.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + strAppDomainName));
                actSource.startActivity(intent);
            }
        }

        /**
         * Compares dotted version numbers part by part; a missing part counts as 0.
         */
        int compareVersions(String strVerA, String strVerB) {
            // Both strings must be whole numbers separated by dots, because parseInt throws
            // NumberFormatException on any other part.
            String[] arrVerA = strVerA.split("\\."), arrVerB = strVerB.split("\\.");
            // For "1.10" against "1.9", part 0 is equal and part 1 gives 10 > 9, so the result is
            // 1. For "1.2" against "1.2.0", the missing third part counts as 0, so the result is
            // 0.
            for (int i = 0; i < Math.max(arrVerA.length, arrVerB.length); i++) {
                int intA = i < arrVerA.length ? Integer.parseInt(arrVerA[i]) : 0;
                int intB = i < arrVerB.length ? Integer.parseInt(arrVerB[i]) : 0;
                if (intA != intB) {
                    return intA < intB ? -1 : 1;
                }
            }
            return 0;
        }

        /**
         * @return current app version.
         */
        public String getAppLocalVer() {
            PackageManager manager = actSource.getPackageManager();
            PackageInfo info;
            try {
                info = manager.getPackageInfo(actSource.getPackageName(), 0);
                // If the lookup fails, the field keeps its earlier value, which starts as an empty
                // string.
                strAppLocalVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            return strAppLocalVersion;
        }

    }
}
