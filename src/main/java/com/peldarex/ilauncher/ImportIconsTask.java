/*
 * Imports a zip archive of launcher layout into the launcher database on a background thread,
 * replacing the current pages, folders, hidden apps, app types, titles and icons. The constructor
 * shows a progress dialog on the calling activity; doInBackground runs importIcons, which reads
 * the JSON entries, rebuilds the database inside one transaction and restarts the launcher.
 * importIcons returns null on success and an error message on failure, and onPostExecute passes it
 * to showResult, which dismisses the dialog and shows a toast. Per-item work is done by
 * importEntry, which loads each PNG through loadIconBitmap.
 */
package com.peldarex.ilauncher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Parcel;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.norteza.util.codec.Decoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ImportIconsTask extends AsyncTask
{
    /**
     * Held softly so a pending import does not keep the activity alive; every later use reads it
     * again and checks for null.
     */
    private SoftReference activityRef;
    private File file;
    private String errorMessage;
    private ProgressDialog progressDialog;

    /**
     * With no launcher activity the task is cancelled before the dialog is created, so
     * progressDialog stays null and onCancelled has nothing to dismiss.
     */
    public ImportIconsTask(Activity activity, File file)
    {
        LauncherActivity launcher = ((Application) activity.getApplication()).getLauncherActivity();
        if(launcher == null)
        {
            cancel(false);
            return;
        }

        this.activityRef = new SoftReference(activity);
        this.file = file;
        progressDialog = ProgressDialog.show(
            activity,
            null,
            activity.getString(R.string.message_importing_icons)
        );
        // Loaded here from resources so the background code has the message to use when ver.txt or
        // icons.json is missing.
        errorMessage = activity.getString(R.string.message_wrong_file);
    }

    /**
     * Looks up the entry "package/class.png", for example "com.x/com.x.Main.png", and decodes it
     * as ARGB_8888; returns null when the entry is absent or reading fails, so callers treat a
     * broken icon the same as no icon.
     */
    private static Bitmap loadIconBitmap(ZipFile zip, String packageName, String className)
    {
        Bitmap icon = null;
        ZipEntry iconEntry = zip.getEntry(packageName + '/' + className + ".png");
        if(iconEntry != null)
        {
            try
            {
                InputStream is = zip.getInputStream(iconEntry);
                Bitmap decoded;
                try
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    decoded = IconUtils.decodeStream(is, options);
                }
                finally
                {
                    // Closed in finally so the entry stream is released even when decoding throws.
                    is.close();
                }
                icon = decoded;
            }
            catch(IOException x)
            {

            }
        }
        return icon;
    }

    /**
     * Applies one app or shortcut object to the database. A null folder places the item on a page
     * at the given rank; otherwise the rank is its position inside that folder.
     */
    private void importEntry(LauncherActivity launcher, ZipFile zip, JSONObject obj, FolderInfo folder, int rank) throws JSONException
    {
        LauncherDatabase db = launcher.database;
        String packageName = obj.getString("package");
        String className = obj.getString("activity");
        String title = obj.has("title") ? obj.getString("title") : null;
        // Shortcuts are stored under the ".shortcuts" package name; one without a readable icon is
        // skipped entirely, with no database row.
        if(packageName.equals(".shortcuts"))
        {
            Bitmap icon = loadIconBitmap(zip, packageName, className);
            if(icon != null)
            {
                // The shortcut intent is stored as an encoded, marshalled Parcel
                String encodedIntent = obj.getString("intent");
                byte[] intentBytes = new Decoder().decode(encodedIntent);
                Parcel p = Parcel.obtain();
                p.unmarshall(intentBytes, 0, intentBytes.length);
                // unmarshall leaves the read position at the end of the data, so it is reset
                // before the Intent can be read back.
                p.setDataPosition(0);
                Intent intent = (Intent) Intent.CREATOR.createFromParcel(p);
                p.recycle();
                ShortcutInfo item = db.insertShortcut(title, icon, intent);
                if(folder == null)
                    db.updateLocation(item, rank);
                else
                    db.updateFolder(item, folder.folderId, rank);
            }
        }
        else
        {
            // The in-memory item may be absent; the database is updated either way, and only the
            // item updates are skipped when it is null.
            ItemInfo item = launcher.findItem(new Object[]{packageName, className});
            if(folder == null)
                db.updateApplicationLocation(packageName, className, rank);
            else
                db.updateApplicationFolder(packageName, className, folder.folderId, rank);
            if(title != null)
            {
                if(item != null)
                    item.setLabel(title);
                db.updateTitle(packageName, className, title, -1);
            }
            Bitmap icon = loadIconBitmap(zip, packageName, className);
            if(icon != null)
            {
                LayoutConstants settings = launcher.settings;
                // Icons whose size differs from the current cell size are scaled, so an archive
                // made with other cell dimensions still fits.
                if(icon.getWidth() != settings.cellWidth || icon.getHeight() != settings.cellHeight)
                    icon = IconUtils.scaleBitmap(icon, settings.cellWidth, settings.cellHeight, true);
                if(item != null)
                {
                    // The cached icon is cleared before setIcon so the imported bitmap replaces
                    // it.
                    item.icon = null;
                    item.setIcon(icon);
                }
                db.updateIcon(packageName, className, icon);
            }
            else
            {
                // No PNG for this app: the custom icon is dropped from memory and a null icon is
                // stored in the database.
                if(item != null)
                {
                    item.clearSoftIcons();
                    item.icon = null;
                }
                db.updateIcon(packageName, className, (Bitmap) null);
            }
        }
    }

    /**
     * Returns null when the import succeeds or when the activity or launcher is gone, and
     * otherwise the message of the first failure.
     */
    protected String importIcons(Object... params)
    {
        Activity activity = (Activity) activityRef.get();
        if(activity == null || activity.isFinishing())
            return null;
        LauncherActivity launcher = ((Application) activity.getApplication()).getLauncherActivity();
        if(launcher == null || launcher.isFinishing())
            return null;
        launcher.releaseResources();
        LauncherDatabase db = launcher.database;
        // Pending writes are finished and the queue emptied before clearAll, so no earlier queued
        // write lands on top of the imported layout.
        db.waitForWrites();
        db.clearWriteQueue();
        try
        {
            ZipFile zip = new ZipFile(file);
            try
            {
                // A valid archive must contain ver.txt
                ZipEntry verEntry = zip.getEntry("ver.txt");
                // The Exception's message is errorMessage, so the outer catch returns it unchanged
                // for the toast.
                if(verEntry == null)
                    throw new Exception(errorMessage);
                {
                    InputStream is = zip.getInputStream(verEntry);
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    br.close();
                }
                // appTypes.json and hidden.json are optional; each stays null when absent and its
                // loop below is skipped.
                JSONArray appTypesJson = null;
                ZipEntry appTypesEntry = zip.getEntry("appTypes.json");
                if(appTypesEntry != null)
                {
                    BufferedReader br = new BufferedReader(new InputStreamReader(zip.getInputStream(appTypesEntry)));
                    StringBuilder str = new StringBuilder();
                    for(; ; )
                    {
                        String line = br.readLine();
                        if(line == null)
                            break;
                        str.append(line).append('\n');
                    }
                    // Lines are joined with newlines, so the JSON text is parsed intact.
                    appTypesJson = new JSONArray(str.toString());
                }
                JSONArray hiddenJson = null;
                ZipEntry hiddenEntry = zip.getEntry("hidden.json");
                if(hiddenEntry != null)
                {
                    BufferedReader br = new BufferedReader(new InputStreamReader(zip.getInputStream(hiddenEntry)));
                    StringBuilder str = new StringBuilder();
                    for(; ; )
                    {
                        String line = br.readLine();
                        if(line == null)
                            break;
                        str.append(line).append('\n');
                    }
                    hiddenJson = new JSONArray(str.toString());
                }
                JSONArray icons = null;
                ZipEntry iconsEntry = zip.getEntry("icons.json");
                if(iconsEntry == null)
                    throw new Exception(errorMessage);
                {
                    BufferedReader br = new BufferedReader(new InputStreamReader(zip.getInputStream(iconsEntry)));
                    StringBuilder str = new StringBuilder();
                    for(; ; )
                    {
                        String line = br.readLine();
                        if(line == null)
                            break;
                        str.append(line).append('\n');
                    }
                    icons = new JSONArray(str.toString());
                }
                db.beginTransaction();
                try
                {
                    // Everything is removed before inserting, so the archive becomes the whole
                    // layout rather than being merged with it.
                    db.clearAll();
                    JSONArray arr1;
                    int i, j, k;

                    if(appTypesJson != null)
                    {
                        for(i = 0; i < appTypesJson.length(); i++)
                        {
                            // Each app type entry is a three-element array in the order type,
                            // package, class.
                            arr1 = appTypesJson.getJSONArray(i);
                            String type = arr1.getString(0);
                            String packageName = arr1.getString(1);
                            String className = arr1.getString(2);
                            db.insertAppType(packageName, className, type);
                        }
                    }

                    if(hiddenJson != null)
                    {
                        for(i = 0; i < hiddenJson.length(); i++)
                        {
                            JSONObject obj = hiddenJson.getJSONObject(i);
                            String packageName = obj.getString("package");
                            String className = obj.getString("activity");
                            // Hidden apps get location -1; they are written before the page
                            // entries, so an app that also appears on a page ends up at its page
                            // rank.
                            db.updateApplicationLocation(packageName, className, -1);
                        }
                    }

                    // Each top-level array is one page; entries are either apps or folders
                    for(i = 0; i < icons.length(); i++)
                    {
                        arr1 = icons.getJSONArray(i);
                        for(j = 0; j < arr1.length(); j++)
                        {
                            JSONObject obj = (JSONObject) arr1.get(j);
                            if(obj.has("folderName"))
                            {
                                String title = obj.getString("folderName");
                                FolderInfo folder = db.insertFolder(title);
                                // The rank counts cells across pages: with pageCellCount 20, the
                                // fourth entry (j = 3) of the third page (i = 2) gets 2 * 20 + 3 =
                                // 43.
                                db.updateLocation(folder, i * LayoutConstants.pageCellCount + j);
                                JSONArray folderApplications = obj.getJSONArray("applications");
                                for(k = 0; k < folderApplications.length(); k++)
                                {
                                    JSONObject obj2 = folderApplications.getJSONObject(k);
                                    // Folder contents are ranked by k, their position within the
                                    // folder, not by page cell.
                                    importEntry(launcher, zip, obj2, folder, k);
                                }
                            }
                            else
                            {
                                importEntry(launcher, zip, obj, null, i * LayoutConstants.pageCellCount + j);
                            }
                        }
                    }
                    // Reached only when every entry was imported; any throw skips it and returns
                    // from the catch below, so restartLauncher further down runs only on success.
                    db.setTransactionSuccessful();
                }
                catch(Throwable x)
                {
                    return x.getMessage() != null ? x.getMessage() : x.toString();
                }
                finally
                {
                    db.endTransaction();
                }
            }
            finally
            {
                // Runs after endTransaction, so the archive stays open for icon reads until the
                // transaction ends.
                zip.close();
            }
        }
        catch(Throwable x)
        {
            return x.getMessage() != null ? x.getMessage() : x.toString();
        }
        launcher.restartLauncher();
        return null;
    }

    @Override
    protected void onCancelled()
    {
        // Also called from showResult, hence the null check and reset so the dialog is dismissed
        // only once.
        if(progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * A null message means success, shown only while the launcher is still running; any other
     * message is a failure text.
     */
    protected void showResult(String message)
    {
        onCancelled();
        Activity activity = (Activity) activityRef.get();
        if(activity != null && !activity.isFinishing())
        {
            if(message == null)
            {
                LauncherActivity launcher = ((Application) activity.getApplication()).getLauncherActivity();
                if(launcher != null && !launcher.isFinishing())
                    Toast.makeText(activity, activity.getString(R.string.message_icons_imported), Toast.LENGTH_SHORT).show();
            }
            else
            {
                // The pages were emptied for the import: the launcher loads them again from the
                // database the failed import left as it was.
                LauncherActivity launcher = ((Application) activity.getApplication()).getLauncherActivity();
                if(launcher != null && !launcher.isFinishing())
                    launcher.restartLauncher();
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        // Returns importIcons' String, null or an error message, which onPostExecute casts back.
        return importIcons(params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        showResult((String) result);
    }
}
