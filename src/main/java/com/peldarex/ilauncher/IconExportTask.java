/*
 * Writes the launcher's home screen layout to a zip backup file on external storage. The
 * constructor runs on the UI thread, shows a progress dialog and snapshots the items page by page.
 * doInBackground then turns pages and folders into JSON through buildIconJson and gathers icon
 * bitmaps, the getApplications list and the appTypes table as zip entries. A null result means
 * success and any other string is an error message. onPostExecute passes it to showResult, which
 * reuses onCancelled to drop the snapshot and dismiss the dialog before a toast.
 */
package com.peldarex.ilauncher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Parcel;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.norteza.util.codec.ByteEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class IconExportTask extends AsyncTask {

    /**
     * Held softly so the task does not keep the activity strongly reachable; the value from get is
     * checked for null before use.
     */
    private SoftReference activityRef;
    private String fileName;
    private ProgressDialog progressDialog;
    /**
     * One List of ItemInfo per home page, replaced in the constructor by collectIconsByPage; the
     * background thread only iterates this snapshot and skips null entries.
     */
    private Vector pendingItems = new Vector();

    @Override
    protected Object doInBackground(Object[] params) {
        return exportIcons(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((String) result);
    }


    /**
     * If no launcher activity is registered, the task cancels itself before any field is set, and
     * no progress dialog is shown.
     */
    public IconExportTask(Activity activity, String fileName) {
        LauncherActivity launcher = ((Application) activity.getApplication()).getLauncherActivity();
        if (launcher == null) {
            cancel(false);
            return;
        }
        this.activityRef = new SoftReference(activity);
        this.fileName = fileName;
        this.progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.message_exporting_icons));
        this.pendingItems = launcher.collectIconsByPage();
    }

    /**
     * Folders become {folderName, applications} with their children converted recursively and are
     * never added to icons. Apps and shortcuts become {package, activity, title} and are queued in
     * icons when they have an image. A shortcut uses the fixed package ".shortcuts" and its id as
     * activity, so shortcut 42 gets activity "42" and later the entry .shortcuts/42.png.
     */
    private JSONObject buildIconJson(ItemInfo item, Vector icons, LauncherDatabase db) throws JSONException {
        JSONObject json;
        JSONArray children;
        if (item instanceof FolderInfo) {
            json = new JSONObject();
            json.put("folderName", item.getLabel());
            children = new JSONArray();
            Iterator it = ((FolderInfo) item).copyItems().iterator();
            while (it.hasNext()) {
                children.put(buildIconJson((ItemInfo) it.next(), icons, db));
            }
            json.put("applications", children);
            return json;
        }
        json = new JSONObject();
        boolean hasIcon;
        String title;
        String className;
        String packageName;
        boolean isShortcut = item instanceof ShortcutInfo;
        if (isShortcut) {
            ShortcutInfo shortcutItem = (ShortcutInfo) item;
            className = Long.toString(shortcutItem.id);
            title = db.getShortcutTitle(shortcutItem.id);
            Intent intent = shortcutItem.intent;
            // The shortcut's Intent is flattened into Parcel bytes and stored as text through
            // ByteEncoder, and the parcel is recycled once marshall has returned the bytes.
            Parcel p = Parcel.obtain();
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            byte[] data = p.marshall();
            p.recycle();
            json.put("intent", new ByteEncoder().encode(data));
            // Shortcuts are always queued for an icon; whether a bitmap exists is checked only
            // when the zip is written.
            hasIcon = true;
            packageName = ".shortcuts";
        } else {
            packageName = item.getPackageName();
            className = item.getClassName();
            // For apps the database decides both the title and whether a custom icon exists; apps
            // without one appear in icons.json but get no PNG entry.
            title = db.getTitle(packageName, className, -1);
            hasIcon = db.hasIcon(packageName, className);
        }
        json.put("package", packageName);
        json.put("activity", className);
        // A null title leaves the key out instead of storing a JSON null.
        if (title != null) {
            json.put("title", title);
        }
        if (hasIcon) {
            icons.add(item);
        }
        return json;
    }

    protected String exportIcons(Object[] args) {
        Activity activity = (Activity) this.activityRef.get();
        // With the activity collected or finishing there is nowhere to report, so the task returns
        // at once.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        LauncherActivity launcher = ((Application) activity.getApplication()).getLauncherActivity();
        if (launcher == null || launcher.isFinishing()) {
            return null;
        }
        LauncherDatabase db = launcher.database;
        try {
            Vector iconsToExport = new Vector();
            JSONArray jsonPages = new JSONArray();
            // Each page becomes one JSON array, so icons.json is an array of pages in the order
            // collectIconsByPage gave them, and an empty page stays as an empty array.
            Iterator pageItr = this.pendingItems.iterator();
            while (pageItr.hasNext()) {
                JSONArray jsonPage = new JSONArray();
                Iterator itemItr = ((List) pageItr.next()).iterator();
                while (itemItr.hasNext()) {
                    ItemInfo item = (ItemInfo) itemItr.next();
                    if (item != null) {
                        jsonPage.put(buildIconJson(item, iconsToExport, db));
                    }
                }
                jsonPages.put(jsonPage);
            }
            String iconsJsonStr = jsonPages.toString();
            JSONArray hiddenArray = new JSONArray();
            // Entries from getApplications(launcher, false) are stored only by package and
            // activity name, for hidden.json.
            Iterator hiddenItr = db.getApplications(launcher, false).iterator();
            while (hiddenItr.hasNext()) {
                ItemInfo item = (ItemInfo) hiddenItr.next();
                JSONObject hiddenJson = new JSONObject();
                hiddenJson.put("package", item.getPackageName());
                hiddenJson.put("activity", item.getClassName());
                hiddenArray.put(hiddenJson);
            }
            String hiddenJsonStr = hiddenArray.toString();
            JSONArray appTypesArray = new JSONArray();
            // Every row of the appTypes table is copied as a [type, package, activity] array of
            // strings, and the finally closes the cursor even if building the JSON throws.
            Cursor cursor = db.db.query("appTypes", new String[]{"type", "package", "activity"}, null, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(cursor.getString(0));
                    jsonArray.put(cursor.getString(1));
                    jsonArray.put(cursor.getString(2));
                    appTypesArray.put(jsonArray);
                }
            } finally {
                cursor.close();
            }
            String appTypesJsonStr = appTypesArray.toString();
            File dir = new File(Environment.getExternalStorageDirectory(), "iPear  iOS Launcher");
            // An existing folder is reused. mkdir creates only the last path level, so its failure
            // leads to the folder error message.
            if (dir.exists() || dir.mkdir()) {
                // The user's filename gets the backup extension appended. createNewFile returns
                // false when that file already exists, which yields the already-exists message
                // instead of overwriting.
                File destFile = new File(dir, new StringBuilder(String.valueOf(this.fileName)).append(".iPear  iOS Launcher").toString());
                if (destFile.createNewFile()) {
                    FileOutputStream outputStream = new FileOutputStream(destFile);
                    ZipOutputStream output = new ZipOutputStream(outputStream);
                    try {
                        // Entries are written in this order: ver.txt holding "1", icons.json, one
                        // PNG per queued icon, hidden.json, then appTypes.json; getBytes uses the
                        // platform default charset.
                        output.setLevel(Deflater.BEST_COMPRESSION);
                        output.putNextEntry(new ZipEntry("ver.txt"));
                        output.write("1".getBytes());
                        output.closeEntry();
                        output.putNextEntry(new ZipEntry("icons.json"));
                        output.write(iconsJsonStr.getBytes());
                        output.closeEntry();
                        Iterator iconItr = iconsToExport.iterator();
                        while (iconItr.hasNext()) {
                            ZipEntry entry;
                            ItemInfo item = (ItemInfo) iconItr.next();
                            Bitmap icon = item.getIconBitmap();
                            // Items whose bitmap is null are skipped without a message, so a
                            // shortcut listed in icons.json may have no image entry.
                            if (icon != null) {
                                if (item instanceof ShortcutInfo) {
                                    entry = new ZipEntry(".shortcuts/" + ((ShortcutInfo) item).id + ".png");
                                } else {
                                    // App icons go under a folder named after the package, for
                                    // example com.example.app/com.example.app.Main.png.
                                    entry = new ZipEntry(new StringBuilder(String.valueOf(item.getPackageName())).append("/").append(item.getClassName()).append(".png").toString());
                                }
                                output.putNextEntry(entry);
                                // compress writes the PNG straight into the open zip entry; PNG is
                                // lossless, so the quality value of 100 has no effect.
                                icon.compress(Bitmap.CompressFormat.PNG, 100, output);
                                output.closeEntry();
                            }
                        }
                        output.putNextEntry(new ZipEntry("hidden.json"));
                        output.write(hiddenJsonStr.getBytes());
                        output.closeEntry();
                        output.putNextEntry(new ZipEntry("appTypes.json"));
                        output.write(appTypesJsonStr.getBytes());
                        output.closeEntry();
                        // Null signals success; the finally still closes the zip stream, which
                        // finishes the archive, and a failure while closing reaches the outer
                        // catch.
                        return null;
                    } finally {
                        output.close();
                    }
                }
                return String.format(activity.getString(R.string.message_file_already_exists), new Object[]{destFile.getName()});
            }
            return activity.getString(R.string.message_failed_to_create_folder);
        } catch (Throwable th) {
            return th.getMessage() != null ? th.getMessage() : th.toString();
        }
    }

    @Override
    protected void onCancelled() {
        if (this.pendingItems != null) {
            this.pendingItems.clear();
        }
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    protected void showResult(String message) {
        // A null message means success and shows the exported toast; no toast appears when the
        // activity has been collected or is finishing.
        onCancelled();
        Activity activity = (Activity) this.activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            if (message == null) {
                Toast.makeText(activity, activity.getString(R.string.message_icons_exported), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
