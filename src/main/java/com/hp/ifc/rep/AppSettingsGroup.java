/*
 * Keeps a tree of string properties and named sub-groups in memory and maps it to and from an XML
 * file. Only the top group holds a file. setFile clears the tree and rebuilds it from the file's
 * child property and group elements. save, called on any group, climbs to the top and rewrites the
 * whole file from the current tree. Properties and sub-groups keep insertion order, so the written
 * file lists them in the order they were first set or read.
 */
package com.hp.ifc.rep;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * A named group of string properties and sub-groups in the user settings file. Saving any group
 * writes the whole file the top group belongs to.
 */
public class AppSettingsGroup
{
    private final String name;
    private final AppSettingsGroup parent;
    /**
     * Insertion-ordered; setting an existing key replaces its value but keeps its place.
     */
    private final Map<String, String> properties = new LinkedHashMap<String, String>();
    /**
     * Keyed by name, so two group elements of the same name read from a file merge into one
     * sub-group.
     */
    private final Map<String, AppSettingsGroup> subGroups = new LinkedHashMap<String, AppSettingsGroup>();
    /**
     * Set only on the top group, through setFile; save fails in write when the top group has none.
     */
    private File file;

    AppSettingsGroup(String name, AppSettingsGroup parent)
    {
        this.name = name;
        this.parent = parent;
    }

    public String getGroupName()
    {
        return name;
    }

    public synchronized String getProperty(String key)
    {
        return properties.get(key);
    }

    public synchronized String getProperty(String key, String defaultValue)
    {
        String value = properties.get(key);
        return value != null ? value : defaultValue;
    }

    /**
     * A stored value other than a case-insensitive "true" gives false; the default applies only
     * when the key is absent.
     */
    public boolean getPropertyAsBoolean(String key, boolean defaultValue)
    {
        String value = getProperty(key);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public synchronized void setProperty(String key, String value)
    {
        properties.put(key, value);
    }

    /**
     * Returns a new array in insertion order, so later changes to the group do not alter it.
     */
    public synchronized String[] getSubGroupNames()
    {
        return subGroups.keySet().toArray(new String[subGroups.size()]);
    }

    public synchronized int getSubGroupCount()
    {
        return subGroups.size();
    }

    /** The sub-group of that name, or null. */
    public AppSettingsGroup getSubGroup(String groupName)
    {
        return getSubGroup(groupName, false);
    }

    /** The sub-group of that name; with create a missing one is added. */
    public synchronized AppSettingsGroup getSubGroup(String groupName, boolean create)
    {
        AppSettingsGroup g = subGroups.get(groupName);
        // A missing group is added only with create; an existing group is returned as is, with its
        // contents.
        if (g == null && create) {
            g = new AppSettingsGroup(groupName, this);
            subGroups.put(groupName, g);
        }
        return g;
    }

    public synchronized void deleteSubGroup(String groupName)
    {
        subGroups.remove(groupName);
    }

    /** Writes the settings file this group belongs to. */
    public void save()
    {
        // Climbs the parent links so that saving a sub-group writes the whole tree from its top
        // group.
        AppSettingsGroup top = this;
        while (top.parent != null)
            top = top.parent;
        top.write();
    }

    /** The file's path for the top group, else the group's name. */
    public String toString()
    {
        return file != null ? file.getPath() : name;
    }

    File getFile()
    {
        return file;
    }

    /** Binds this top group to file and reads the file, if it exists, into it. */
    synchronized void setFile(File file)
    {
        this.file = file;
        // Clears before the existence check, so binding to a missing file leaves an empty group
        // that the next save creates.
        properties.clear();
        subGroups.clear();
        if (!file.isFile())
            return;
        try {
            // Only the children of the document element are read; the root's own tag and name are
            // ignored, which matches the root element that toElement writes for this group.
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            read(root);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read settings " + file, e);
        }
    }

    private void read(Element e)
    {
        NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (!(n instanceof Element))
                continue;
            Element c = (Element) n;
            // Children that are neither property nor group elements are skipped; a repeated
            // property name keeps the last value read.
            if (c.getTagName().equals("property"))
                properties.put(c.getAttribute("name"), c.getAttribute("value"));
            else if (c.getTagName().equals("group"))
                getSubGroup(c.getAttribute("name"), true).read(c);
        }
    }

    private synchronized void write()
    {
        if (file == null)
            throw new IllegalStateException("no user settings file set");
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(toElement(doc));
            // Creates missing parent folders first; a bare file name has no parent, so nothing is
            // created.
            if (file.getParentFile() != null)
                file.getParentFile().mkdirs();
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            // Writes the indented document over the file; any parser, folder or transform failure
            // comes back as IllegalStateException naming the file.
            t.transform(new DOMSource(doc), new StreamResult(file));
        } catch (Exception e) {
            throw new IllegalStateException("cannot write settings " + file, e);
        }
    }

    /**
     * Builds the element recursively, properties first and then each sub-group's element, each
     * call holding that group's own lock.
     */
    private synchronized Element toElement(Document doc)
    {
        Element e = doc.createElement("group");
        e.setAttribute("name", name);
        for (Map.Entry<String, String> p : properties.entrySet()) {
            Element pe = doc.createElement("property");
            pe.setAttribute("name", p.getKey());
            pe.setAttribute("value", p.getValue());
            e.appendChild(pe);
        }
        for (AppSettingsGroup g : subGroups.values())
            e.appendChild(g.toElement(doc));
        return e;
    }
}
