/*
 * Opens the chosen search suggestion by its type after hiding the keyboard: 2 views a contact, 3
 * launches an app item, 0 runs a web search, 1 runs a Wikipedia search in the device language, 4
 * opens a messaging conversation and 5 plays an audio file; other types do nothing. Each intent
 * started here asks for a new task and a task reset if needed.
 */
package com.peldarex.ilauncher;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;

import java.net.URLEncoder;

class SuggestionSelectedListener implements AdapterView.OnItemSelectedListener
{
    final LauncherActivity activity;

    SuggestionSelectedListener(LauncherActivity activity)
    {
        this.activity = activity;
    }

    public void onItemSelected(AdapterView parent, View view, int position, long id)
    {
        activity.searchBar.hideKeyboard();
        // The result is used without a null check, so position must fall within the list.
        SearchResult result = activity.searchList.getItemAt(position);
        switch(result.type) {
            case 2:
                // For a contact, the data (contact id) is appended to the contacts URI.
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, result.data.toString());
                Intent contactIntent = new Intent(Intent.ACTION_VIEW, uri);
                contactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                activity.startActivity(contactIntent);
            break;

            case 3:
                // For type 3 the data holds the ItemInfo itself.
                activity.controller.launchItem((ItemInfo)result.data);
            break;

            case 0:
                // Errors from encoding or starting the activity are swallowed, so a missing
                // handler leaves the selection without effect.
                try
                {
                    // The text is URL-encoded as UTF-8 so spaces and symbols survive in the q
                    // parameter; e.g. "a b" becomes "a+b".
                    String encoded = URLEncoder.encode(result.data.toString(), "utf8");
                    Intent googleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse((new StringBuilder("http://www.google.com/search?ie=UTF-8&q=")).append(encoded).toString()));
                    googleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    activity.startActivity(googleIntent);
                }
                catch(Throwable e)
                {
                }
            break;

            case 1:
                try
                {
                    Configuration config = activity.getResources().getConfiguration();
                    String lang = config.locale.getLanguage();
                    // The language is kept only if it appears in the list followed by a bar; e.g.
                    // "de" matches "de|", "wa" does not match inside "war|", and "ga" falls back
                    // to "en".
                    if(!"ar|bg|ca|cs|da|de|en|es|eo|eu|fa|fr|ko|hi|id|it|he|lt|hu|ms|nl|ja|no|pl|pt|kk|ro|ru|sk|sl|sr|fi|sv|tr|uk|vi|vo|war|zh|".contains((new StringBuilder(String.valueOf(lang))).append("|").toString()))
                        lang = "en";
                    String query = URLEncoder.encode(result.data.toString(), "utf8");
                    // The language code becomes the subdomain of the search URL.
                    Intent wikiIntent = new Intent(Intent.ACTION_VIEW, Uri.parse((new StringBuilder("http://")).append(lang).append(".wikipedia.org/wiki/Special:Search?search=").append(query).toString()));
                    wikiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    activity.startActivity(wikiIntent);
                }
                catch(Throwable e)
                {
                }
            break;

            case 4:
                // The data is appended as the last path segment without encoding.
                Uri smsUri = Uri.parse((new StringBuilder("content://mms-sms/conversations/")).append(result.data.toString()).toString());
                Intent smsIntent = new Intent(Intent.ACTION_VIEW, smsUri);
                smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                activity.startActivity(smsIntent);
            break;

            case 5:
                Uri audioUri = Uri.parse((new StringBuilder("file://")).append(result.data).toString());
                Intent audioIntent = new Intent(Intent.ACTION_VIEW);
                audioIntent.setDataAndType(audioUri, "audio/*");
                audioIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                activity.startActivity(audioIntent);
            break;

            default:
            break;
        }

    }

    public void onNothingSelected(AdapterView adapterview)
    {
    }
}
