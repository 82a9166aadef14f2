/*
 * Performs the app's network reads: fetching a URL as a DOM document, fetching a podcast feed and
 * parsing it with a FeedParser, and checking connectivity. Both fetch methods block the calling
 * thread and close their stream in finally.
 */
package br.jm.podcasts.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class NetworkUtils {

	/**
	 * Parse, network and I/O failures propagate to the caller; only a failure to close the stream
	 * is swallowed and logged.
	 */
	public static Document fetchDocument(@NonNull String url) throws IOException,
            ParserConfigurationException, SAXException {
		InputStream inputStream = null;
		try {
            inputStream = new URL(url).openConnection().getInputStream();
            InputStreamReader streamReader = new InputStreamReader(inputStream, "UTF-8");
            InputSource source = new InputSource(streamReader);
            source.setEncoding("UTF-8");
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			return documentBuilder.parse(inputStream);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static FeedParser fetchFeed(String serverId, @NonNull String feedUrl) throws IOException,
            XmlPullParserException {
        FeedParser feedParser;
        InputStream inputStream = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
            // Reads time out after 10 seconds and connecting after 15.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();

            inputStream = connection.getInputStream();
            // The parser is built with the server id and feed URL, and it consumes the whole
            // stream before the stream is closed.
            feedParser = new FeedParser(serverId, feedUrl);
            feedParser.parse(inputStream);
        } finally {
            if (inputStream != null) {
                // Unlike in fetchDocument, a close failure here propagates as IOException.
                inputStream.close();
            }
        }
        return feedParser;
	}

	/**
	 * Returns true if WiFi is connected or, unless wifiOnly is set, a mobile or other active
	 * network is connected. False otherwise.
	 */
	public static boolean isNetworkAvailable(Context context, boolean wifiOnly) {
		ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checks WiFi first, then mobile, then whatever network is active, so with wifiOnly set
		// the method returns true only for a connected WiFi network.
		NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (info != null && info.isConnected()) {
			return true;
		}
		if (!wifiOnly) {
			info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (info != null && info.isConnected()) {
				return true;
			} else {
				info = connectivityManager.getActiveNetworkInfo();
				return (info != null && info.isConnected());
			}
		}
        return false;
	}

}
