/*
 * Parses the country list bundled as the raw resource country by handing its stream to
 * CountryXMLParser, and returns the parser's Boolean result.
 */
package com.telrinia.android.task;

import android.content.Context;

import com.telrinia.android.R;
import com.telrinia.android.utils.CountryXMLParser;

import java.io.InputStream;

public class ParseCountriesTask extends BackgroundTask<Boolean> {

    public ParseCountriesTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        InputStream stream = mContext.getResources().openRawResource(R.raw.country);
        CountryXMLParser parser = new CountryXMLParser(stream);
        return parser.parse();
    }
}
