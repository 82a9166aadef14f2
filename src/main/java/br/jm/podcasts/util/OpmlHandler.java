/*
 * Imports and exports subscription lists in OPML. readOpml parses the file behind the Uri with DOM
 * and fills two parallel lists, titles and urls, with one entry per outline that has a non-blank
 * xmlUrl. importSelected reads its SparseBooleanArray selection against those indexes, so readOpml
 * must run first. It inserts the chosen feeds that are not yet subscribed as loading podcasts.
 * exportOpml builds an OPML 1.0 document from Podcast objects and writes it to external storage.
 */
package br.jm.podcasts.util;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Environment;
import android.util.SparseBooleanArray;

import br.jm.podcasts.data.PodcastQueries;
import br.jm.podcasts.model.Podcast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class OpmlHandler {
    private final Uri opmlUri;
    /**
     * Parallel to urls: index i in both lists describes the same outline, and the import selection
     * refers to these indexes.
     */
    private final ArrayList titles;
    private final ArrayList urls;

    public OpmlHandler(Uri opmlUri) {
        this.opmlUri = opmlUri;
        this.titles = new ArrayList<>();
        this.urls = new ArrayList<>();
    }

    public ArrayList getTitles() {
        return this.titles;
    }

    public void readOpml(ContentResolver resolver) throws IOException, ParserConfigurationException, SAXException {
        InputStream is = resolver.openInputStream(opmlUri);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        //don't expand entity references from the untrusted file
        factory.setExpandEntityReferences(false);
        DocumentBuilder db = factory.newDocumentBuilder();
        Document doc = db.parse(is);
        is.close();

        String title;
        String url;
        // getElementsByTagName searches the whole tree, so outlines nested inside other outlines
        // are collected too, in document order.
        NodeList nodes = doc.getElementsByTagName("outline");
        for (int x = 0; x < nodes.getLength(); x++) {
            Node node = nodes.item(x);
            Element elem;
            //check if xml tag is an element
            if (node.getNodeType() == Element.ELEMENT_NODE) {
                elem = (Element) node;
                // getAttribute returns an empty string for a missing attribute, so a missing text
                // gives an empty title, while a missing xmlUrl fails the blank check below.
                title = elem.getAttribute("text");
                url = elem.getAttribute("xmlUrl");
                // Outlines without a feed address never take an index in either list.
                if (url == null || url.trim().length() <= 0) {
                    continue;
                }
                titles.add(title);
                urls.add(url);
            }
        }
    }

    /**
     * Returns false only when no index is checked; if every checked feed is already subscribed, it
     * still returns true with nothing inserted. existingUrls is matched by exact string equality.
     */
    public boolean importSelected(ContentResolver resolver, SparseBooleanArray checked, ArrayList existingUrls) {
        boolean nothingSelected = true;
        String url;
        ArrayList newTitles = new ArrayList<>();
        ArrayList newUrls = new ArrayList<>();
        // Walks backwards, so new feeds are inserted in reverse of their file order.
        for (int i = urls.size() - 1; i >= 0; i--) {
            //if OPML url is selected
            if (checked.get(i)) {
                nothingSelected = false;
                url = (String) urls.get(i);
                //if url already subscribed, don't touch
                if (!existingUrls.contains(url)) {
                    newTitles.add(titles.get(i));
                    newUrls.add(url);
                }
            }
        }
        // Example: checking indexes 0 and 2 when index 2 is already subscribed leaves one new
        // feed, so the single-insert branch runs.
        if (newTitles.size() > 1) {
            PodcastQueries.bulkInsertLoadingPodcasts(resolver, newTitles, newUrls);
        } else if (newTitles.size() == 1) {
            PodcastQueries.insertLoadingPodcast(resolver, (String) newTitles.get(0), (String) newUrls.get(0));
        } else if (nothingSelected) {
            return false;
        }

        return true;
    }

    /**
     * Creates an opml of the given podcasts and saves it to the public podcasts
     * directory, overwriting a previous export.
     *
     * @param podcasts the podcasts to export
     * @return true if the file was written
     * @throws ParserConfigurationException
     * @throws TransformerException
     */
    public static boolean exportOpml(ArrayList podcasts) throws ParserConfigurationException, TransformerException {
        // RFC 822-style timestamp in the US locale, so day and month names stay English whatever
        // the device language.
        String dateNow = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date());

        DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document docOpml = docBuilder.newDocument();
        Element rootElement = docOpml.createElement("opml");
        docOpml.appendChild(rootElement);
        rootElement.setAttribute("version", "1.0");
        Element head = docOpml.createElement("head");
        rootElement.appendChild(head);
        Element title = docOpml.createElement("title");
        title.setTextContent("Podcast feeds via Wondercasts");
        head.appendChild(title);
        Element date = docOpml.createElement("dateCreated");
        date.setTextContent(dateNow);
        head.appendChild(date);
        date = docOpml.createElement("dateModified");
        date.setTextContent(dateNow);
        head.appendChild(date);
        Element body = docOpml.createElement("body");
        rootElement.appendChild(body);

        //for each podcast, append an outline element
        for (Object o : podcasts) {
            Podcast p = (Podcast) o;
            Element outline = docOpml.createElement("outline");
            body.appendChild(outline);
            //set various opml attributes of the podcast outline
            outline.setAttribute("text", p.getTitle());
            outline.setAttribute("type", "rss");
            outline.setAttribute("xmlUrl", p.getFeed());
            // An empty htmlUrl is written when the podcast has no link, so the attribute is always
            // present.
            outline.setAttribute("htmlUrl", p.getLink() != null ? p.getLink() : "");
        }

        // When external storage is not mounted, returns false without writing, although the
        // document has already been built.
        if (PodcastFileCache.isExternalStorageMounted()) {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            DOMSource source = new DOMSource(docOpml);

            //write to the storage directory
            File destination = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PODCASTS), "Wondercasts/");
            // If the directory is missing and mkdirs fails, the export ends with false.
            if (!destination.exists() && !destination.mkdirs()) {
                return false;
            } else {
                File file = new File(destination, "exported.opml");
                //delete previously exported file if there is one
                if (file.exists()) {
                    // The delete result is ignored; transform then writes to the same file.
                    file.delete();
                }
                StreamResult result = new StreamResult(file);
                transformer.transform(source, result);
                return true;
            }
        } else return false;
    }
}
