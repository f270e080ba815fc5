/*
 * Keeps a settings tree in an XML file. The constructor gives the root saveQuietly as its save
 * hook, so every save the tree triggers runs save(), which rebuilds a DOM from the whole tree
 * under the tree's lock and writes it to a temp file moved over the target. load parses into a
 * separate in-memory tree first, then copies it into the root with the loading flag set, so
 * loading writes nothing back. readNode and readList mirror writeNode: values, child nodes, and
 * lists of item elements. Save failures that come from the hook are logged, not thrown.
 */
package nortania;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Keeps a {@link PreferencesNode} tree in an XML file: the tree is read from the file on
 * {@link #load()} and written back (to a temp file, then moved over the old one) on every change.
 * <pre>
 * &lt;settings&gt;
 *   &lt;value key="lastUsedSide"&gt;left&lt;/value&gt;
 *   &lt;node name="recentPaths"&gt; ... &lt;/node&gt;
 *   &lt;list name="paths"&gt;&lt;item&gt; ... &lt;/item&gt;&lt;/list&gt;
 * &lt;/settings&gt;
 * </pre>
 */
public final class PreferencesStore {
    /**
     * Receives save failures from saveQuietly and warnings for unknown elements met while reading.
     */
    private static final NamedLogger LOG = LoggerFactory.getLogger("settings");

    private final File file;
    private final PreferencesNode root;

    public PreferencesStore(@NotNull File file) {
        this.file = file;
        // The hook is a Runnable and cannot throw IOException, hence the quiet wrapper rather than
        // save itself.
        this.root = PreferencesNode.createRoot(this::saveQuietly);
    }

    @NotNull
    public File getFile() {
        return file;
    }

    @NotNull
    public PreferencesNode getRoot() {
        return root;
    }

    /** Replaces the tree with the file's content; a missing file gives an empty tree. */
    public void load() throws IOException {
        // Parsing into a separate tree means a parse error throws before the root is touched, so
        // the current settings stay as they were.
        final PreferencesNode loaded = new PreferencesNode();
        if (file.isFile()) {
            final Document document;
            try (InputStream in = Files.newInputStream(file.toPath())) {
                final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setExpandEntityReferences(false);
                // A file containing a DOCTYPE declaration is rejected with a SAXException,
                // reported as IOException, so no DTD or entity is processed.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                document = factory.newDocumentBuilder().parse(in);
            } catch (ParserConfigurationException | SAXException e) {
                throw new IOException("Invalid settings file " + file + ": " + e.getMessage(), e);
            }
            // The root element's tag name is not checked; whatever it is, its children are read as
            // the settings node.
            readNode(document.getDocumentElement(), loaded);
        }
        final PreferencesNode.Tree tree = root.tree;
        synchronized (tree) {
            // While set, Tree.changed() neither marks the tree dirty nor saves, so copying the
            // loaded content does not rewrite the file.
            tree.loading = true;
            try {
                root.copyFrom(loaded);
            } finally {
                tree.loading = false;
            }
        }
    }

    /** Writes the tree to the file now. */
    public void save() throws IOException {
        // Holding the tree's lock stops writers from changing nodes mid-serialization. Java locks
        // are reentrant, so a save reached through the hook from a change that already holds the
        // lock does not deadlock.
        synchronized (root.tree) {
            final Document document;
            try {
                document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            } catch (ParserConfigurationException e) {
                throw new IOException(e);
            }
            final Element element = document.createElement("settings");
            document.appendChild(element);
            writeNode(root, element, document);

            // The absolute form gives even a bare relative name a parent directory, which is
            // created when missing.
            final File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                Files.createDirectories(parent.toPath());
            }
            // The temp file sits next to the target, for example settings.xml.tmp beside
            // settings.xml, keeping the move within one directory.
            final File temp = new File(parent, file.getName() + ".tmp");
            try (OutputStream out = Files.newOutputStream(temp.toPath())) {
                final Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                // A transformer-specific property setting two spaces per indent level; INDENT
                // alone does not fix the width.
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
                transformer.transform(new DOMSource(document), new StreamResult(out));
            } catch (TransformerException e) {
                throw new IOException("Failed to write " + temp + ": " + e.getMessage(), e);
            }
            try {
                // An atomic replace leaves the target either fully old or fully new, never half
                // written.
                Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                // Fallback for file systems without atomic moves: the file is still replaced, just
                // not atomically.
                Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Tree.save clears dirty before calling this hook, so after a logged failure nothing retries
     * until the next change triggers a save.
     */
    private void saveQuietly() {
        try {
            save();
        } catch (IOException e) {
            LOG.error("Failed to save settings to " + file, e);
        }
    }

    private static void readNode(@NotNull Element element, @NotNull PreferencesNode node) {
        final NodeList childNodes = element.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            final Node child = childNodes.item(i);
            if (!(child instanceof Element)) {
                continue;
            }
            final Element childElement = (Element) child;
            // Text and comment nodes were skipped above; an unknown tag is logged and skipped
            // rather than failing the load.
            switch (childElement.getTagName()) {
                case "value":
                    // Written straight into the map, bypassing setString and change reporting; if
                    // a key repeats, the last text wins.
                    node.values().put(childElement.getAttribute("key"), childElement.getTextContent());
                    break;
                case "node":
                    // getChild returns the existing child for a repeated name, so two node
                    // elements with the same name merge into one child.
                    readNode(childElement, node.getChild(childElement.getAttribute("name")));
                    break;
                case "list":
                    // A repeated list name appends to the same list rather than replacing it.
                    readList(childElement, node.getList(childElement.getAttribute("name")));
                    break;
                default:
                    LOG.warn("Unknown settings element <" + childElement.getTagName() + "> skipped");
            }
        }
    }

    private static void readList(@NotNull Element element, @NotNull PreferencesList list) {
        final NodeList childNodes = element.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            final Node child = childNodes.item(i);
            // Unlike readNode, any child other than item is ignored without a warning.
            if (child instanceof Element && "item".equals(((Element) child).getTagName())) {
                // list.add() reports a change, but the loaded tree has no save hook, so nothing is
                // written.
                readNode((Element) child, list.add());
            }
        }
    }

    /**
     * Writes values, then children, then lists, each in LinkedHashMap insertion order; a file that
     * mixes the kinds comes back grouped after a load and save.
     */
    private static void writeNode(@NotNull PreferencesNode node, @NotNull Element element, @NotNull Document document) {
        for (Map.Entry<String, String> entry : node.values().entrySet()) {
            final Element value = document.createElement("value");
            value.setAttribute("key", entry.getKey());
            value.setTextContent(entry.getValue());
            element.appendChild(value);
        }
        for (Map.Entry<String, PreferencesNode> entry : node.children().entrySet()) {
            final Element child = document.createElement("node");
            child.setAttribute("name", entry.getKey());
            writeNode(entry.getValue(), child, document);
            element.appendChild(child);
        }
        for (Map.Entry<String, PreferencesList> entry : node.lists().entrySet()) {
            final Element list = document.createElement("list");
            list.setAttribute("name", entry.getKey());
            // Reads the raw node list without copying; save holds the tree's lock throughout.
            for (PreferencesNode part : entry.getValue().parts()) {
                final Element item = document.createElement("item");
                writeNode(part, item, document);
                list.appendChild(item);
            }
            element.appendChild(list);
        }
    }
}
