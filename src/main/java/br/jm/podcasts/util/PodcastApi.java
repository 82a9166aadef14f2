/*
 * Talks to the podcast backend over HTTP at baseUrl. searchPodcasts GETs one page of search
 * results as JSON. findIdByFeed and uploadPodcast POST a JSON body and read an "id" back.
 * parsePodcastList turns an XML document into summaries. The two POST methods share one pattern:
 * they read the body only on status 200, close the stream in finally and rethrow IOException or
 * JSONException unchanged through sneakyThrow. Each call builds its own client and connection, and
 * nothing is kept between calls.
 */
package br.jm.podcasts.util;

import br.jm.podcasts.model.Podcast;
import br.jm.podcasts.model.PodcastEntry;
import br.jm.podcasts.model.PodcastSummary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * PodcastApi is used to communicate with the backend.
 */
public class PodcastApi {
  public static final String[]                ALLOWED_COUNTRIES = {
    "GB"
  };

  /**
   * The backend's base URL; the system property podcasts.backend overrides the default.
   */
  public static String                        baseUrl =
    System.getProperty("podcasts.backend", "http://203.0.113.10:4711");


  /**
   * Searches the backend for podcasts matching the query and adds the results of the given page to
   * <code>data</code>. Returns the backend's "done" flag.
   */
  public static boolean searchPodcasts(ArrayList<PodcastEntry> data,
                                       String query,
                                       int page)
      throws IOException, JSONException {

    // The query is form-encoded in UTF-8, so "news & talk" goes out as news+%26+talk; page is
    // appended as a plain integer.
    URL url =                        new URL(baseUrl + "/podcasts/search?query="
                                      + URLEncoder.encode(query, "UTF-8")
                                      + "&page=" + page);
    BufferedReader br =              new BufferedReader(
                                      new InputStreamReader(url.openStream(),
                                      "UTF-8")
                                     );
    StringBuilder sb =               new StringBuilder();
    int read;
    char[] buf =                     new char[1024];

    // The whole body is held in memory before parsing; read returns -1 at end of stream.
    while ((read = br.read(buf)) != -1)
      sb.append(buf, 0, read);

    JSONObject podcastsObj =         new JSONObject(sb.toString());
    JSONArray podcastsArray =        podcastsObj.getJSONArray("results");

    // Every result needs _id, title, provider and feed. getString throws on a missing key, and the
    // results added before it stay in data.
    for (int i=0;i<podcastsArray.length();i++) {
      JSONObject podcast =           podcastsArray.getJSONObject(i);

      data.add(new PodcastEntry(podcast.getString("_id"),
        podcast.getString("title"), podcast.getString("provider"),
        podcast.getString("feed")));
    }

    // A missing "done" key throws only after every result has already been added.
    return podcastsObj.getBoolean("done");
  }


  /**
   * Finds a podcast by its feed on the backend.
   */
  public static String findIdByFeed(String feed) throws IOException, JSONException {
    try {
      String id =                              null;
      JSONObject payload =                     new JSONObject();
      // The body is a single-key object holding the feed.
      payload.accumulate("feed", feed);

      DefaultHttpClient httpClient =           new DefaultHttpClient(new BasicHttpParams());
      HttpPost httpPost =                      new HttpPost(baseUrl + "/podcasts/search/feed");
      httpPost.setEntity(new StringEntity(payload.toString()));
      httpPost.setHeader("Content-type", "application/json");

      InputStream inputStream =                null;

      try {
        HttpResponse response =                httpClient.execute(httpPost);

        HttpEntity entity =                    response.getEntity();
        int status =                           response.getStatusLine().getStatusCode();
        // Any status other than 200 skips the body, and the method returns null.
        if (status == 200) {
          inputStream =                        entity.getContent();
          BufferedReader reader =              new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
          StringBuilder stringBuilder =        new StringBuilder();

          String line;
          // readLine strips line endings, so each line is joined again with "\n" before parsing.
          while ((line = reader.readLine()) != null)
            stringBuilder.append(line).append("\n");

          // A body that is not JSON or has no "id" is only logged here and the method returns
          // null; only an IOException leaves this method.
          try {
            id =                               new JSONObject(stringBuilder.toString()).getString("id");
          }
          catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
      finally {
        // The stream is closed even when reading fails, and errors from close are ignored.
        if (inputStream != null) {
          try {
            inputStream.close();
          }
          catch (Exception ignored) {}
        }
      }

      return id;
    }
    catch (IOException | JSONException e) {
      // The same exception object is rethrown, so callers see the original IOException or
      // JSONException.
      throw sneakyThrow(e);
    }
  }


  /**
   * Uploads a podcast to the backend and returns the id it was given, or null if the request was not successful.
   */
  public static String uploadPodcast(Podcast podcast) throws IOException, JSONException {
    try {
      String id =                      null;
      JSONObject payload =                     new JSONObject();

      // Null fields are left out of the body rather than sent as null; the artist goes under
      // "provider" and the art under "artwork".
      if (podcast.getTitle() != null)
        payload.accumulate("title", podcast.getTitle());

      if (podcast.getArtist() != null)
        payload.accumulate("provider", podcast.getArtist());

      if (podcast.getFeed() != null)
        payload.accumulate("feed", podcast.getFeed());

      if (podcast.getArt() != null)
        payload.accumulate("artwork", podcast.getArt());

      DefaultHttpClient httpClient =           new DefaultHttpClient(new BasicHttpParams());
      HttpPost httpPost =                      new HttpPost(baseUrl + "/podcasts");
      httpPost.setEntity(new StringEntity(payload.toString()));
      httpPost.setHeader("Content-type", "application/json");

      InputStream inputStream =                null;

      try {
        HttpResponse response =                httpClient.execute(httpPost);

        HttpEntity entity =                    response.getEntity();
        int status =                           response.getStatusLine().getStatusCode();
        // Non-200 returns null. Unlike findIdByFeed, a 200 body with no valid "id" throws
        // JSONException to the caller.
        if (status == 200) {
          inputStream =                        entity.getContent();
          BufferedReader reader =              new BufferedReader(
                                                new InputStreamReader(inputStream, "UTF-8"), 8);
          StringBuilder stringBuilder =        new StringBuilder();

          String line;
          while ((line = reader.readLine()) != null)
            stringBuilder.append(line).append("\n");

          id =                                 new JSONObject(stringBuilder.toString()).getString("id");
        }
      }
      finally {
        if (inputStream != null) {
          try {
            inputStream.close();
          }
          catch (Exception ignored) {}
        }
      }

      return id;
    }
    catch (IOException | JSONException e) {
      throw sneakyThrow(e);
    }
  }


  /**
   * Parses the <code>podcast</code> elements of an XML document into summaries.
   */
  public static ArrayList<PodcastSummary> parsePodcastList(Document xml) {
    ArrayList<PodcastSummary> podcasts =     new ArrayList<>();
    NodeList podcastElems =                  xml.getElementsByTagName("podcast");

    for (int i = 0; i < podcastElems.getLength(); i++) {
      Element podcast =                      (Element) podcastElems.item(i);

      // Each podcast element needs id, title, feed and hasArtwork descendants; a missing one makes
      // item(0) null and the call throws. Only the exact text "true" counts, so "TRUE" or " true"
      // give false.
      podcasts.add(new PodcastSummary(
        podcast.getElementsByTagName("id").item(0).getTextContent(),
        podcast.getElementsByTagName("title").item(0).getTextContent(),
        podcast.getElementsByTagName("feed").item(0).getTextContent(),
        podcast.getElementsByTagName("hasArtwork").item(0).getTextContent()
          .equals("true")));
    }

    return podcasts;
  }


  /**
   * Rethrows a checked exception without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the checked exception is thrown as it is. The RuntimeException
    // return type only exists so callers can write throw sneakyThrow(e).
    throw (T) thrown;
  }
}
