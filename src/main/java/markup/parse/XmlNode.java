package markup.parse;

import app.ini.IniFile;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A node of an XML document structure. A node is either a start tag,
 * an end tag, a mixed tag, a text node, a commentary, a declaration or an entity.
 * <p/>
 * <p><b>Start tag</b> has startTag set to true, endTag set to false, name set
 * and may have a set attributes table, set children table and empty text field.</p>
 * <p/>
 * <p><b>End tag</b> has endTag set to true, startTag set to false, name set
 * and empty attributes table, children table and text field.</p>
 * <p/>
 * <p><b>Mixed tag</b> has endTag and startTag set to true, name set and
 * an empty attributes table, children table and text field.</p>
 * <p/>
 * <p><b>Text node</b> has endTag and startTag set to false, a set text field and
 * an empty attributes table, children table and name field.</p>
 * <p/>
 * <p><b>Commentary</b> has endTag and startTag set to false, a set text field
 * and an empty attributes table, children table and name field.</p>
 * <p/>
 * <p><b>Declaration</b> has endTag and startTag set to false, a set text field
 * and an empty attributes table, children table and name field.</p>
 * <p/>
 * <p><b>Entity</b> has endTag and startTag set to false, a set text field
 * and an empty attributes table, children table and name field.</p>
 * <p/>
 * <p>An XmlNode is trivially serializable.</p>
 */

public final class XmlNode implements Serializable, Cloneable {
    // Node types
    private static final int TYPE_TEXT_NODE = 0;
    private static final int TYPE_COMMENT = 1;
    private static final int TYPE_START_TAG = 2;
    private static final int TYPE_CDATA = 3;
    private static final int TYPE_ENTITY = 4;
    private static final int TYPE_PREPROCESSOR = 5;
    private static final int TYPE_DOCUMENT_NODE = 6;
    private static final int TYPE_TEXT_HOLDER = 7;

    /**
     * -1 marks a node whose type is unset or out of range.
     */
    private int type = -1;
    private boolean startTag = false;
    private boolean endTag = false;
    private boolean closed = false;
    private String name = null;
    private String text = null;
    /**
     * When textBuffer is non-null it holds the text, and the text field is not consulted.
     */
    private StringBuffer textBuffer = null;
    private Hashtable attributes = null;
    private Vector children = null;
    private XmlNode parent = null;
    private Vector reserved = null;
    /**
     * -1 means no size hint, and toXmlString then uses its 1024-char minimum.
     */
    private long sizeHint = -1;

    // -----------------------------------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------------------------------

    /**
     * Creates an empty node. The type is -1 and all fields are null.
     */
    public XmlNode() {
        super();
    }

    /**
     * Creates a simple node with a given content. Children may be added and removed
     * through the corresponding methods.
     *
     * @param type the type of the node
     * @param content the name of a tag, or a comment/entity, or the text contents of a text node
     **/
    public XmlNode(int type, String content) {
        this(type, content, null);
    }

    /**
     * Creates a tree with a given start tag name and a given comment, entity or inner text.
     *
     * @param type the type of the node
     * @param content the name of a tag, or a comment/entity, or the text contents of a text node
     * @param innerText the entity/comment contents of a CDATA node or inner text of the node
     **/
    private XmlNode(int type, String content, String innerText) {
        super();
        this.setType(type);
        // A start tag gets a text child only for non-blank inner text. Any other type stores
        // content as text and appends the unescaped inner text to it.
        if (this.type == TYPE_START_TAG) {
            this.setName(content);
            if (innerText != null && innerText.trim().length() > 0)
                this.addChild(new XmlNode(TYPE_TEXT_NODE, innerText));
        } else {
            this.setText(content);
            // Append the unescaped inner text
            if (innerText != null && innerText.length() > 0) {
                if (this.textBuffer == null) {
                    // For content "a" and inner text "b", the text buffer becomes "ab".
                    if (this.text != null && this.text.length() > 0) {
                        this.textBuffer = new StringBuffer(this.text);
                        this.textBuffer.append(IniFile.unescapeXml(innerText));
                    } else this.text = IniFile.unescapeXml(innerText);
                } else this.textBuffer.append(IniFile.unescapeXml(innerText));
            }
        }
    }

    /**
     * Creates a simple tag node with a given tag name.
     **/
    public XmlNode(String text) {
        this(text, null);
    }

    /**
     * Creates a simple tag node with a given tag name and given inner text.
     *
     * @param tagName the name of the tag (the returned node will be of the TYPE_START_TAG type)
     * @param innerText the text (without access to childen as Text nodes)
     **/
    public XmlNode(String tagName, String innerText) {
        this(TYPE_START_TAG, tagName, innerText);
    }

    /**
     * Sets the type of a node.
     *
     * @param type the type of the node
     **/
    public final void setType(int type) {
        // Out-of-range types become -1. toString reports them as "Unknown element", and writeXml
        // writes nothing for them.
        if (type < TYPE_TEXT_NODE || type > TYPE_TEXT_HOLDER)
            this.type = -1;
        else
            this.type = type;
    }

    /**
     * Returns the type of a node.
     *
     * @return the type of the node: TYPE_TEXT_NODE, TYPE_START_TAG, etc. Incorrectly set types are set to -1.
     **/
    public final int getType() {
        return this.type;
    }

    /**
     * Sets the name of a node. Also trims it.
     *
     * @param name the new name of a node
     **/
    public final void setName(String name) {
        // Names are trimmed and interned, so " item " is stored as "item".
        if (name != null)
            this.name = name.trim().intern();
        else this.name = null;
    }

    /**
     * Gets the name of a node.
     *
     * @return the name of this node or null if still unset
     **/
    public final String getName() {
        return this.name;
    }

    /**
     * Sets the text of a text node.
     *
     * @param text the new value of a text node
     **/
    public final void setText(String text) {
        // Text is stored unescaped. When a buffer exists it is reused, and text is set to null so
        // that getText reads only the buffer. Null or empty input clears both.
        if (text != null && text.length() > 0) {
            if (this.textBuffer != null) {
                this.text = null;
                this.textBuffer.delete(0, this.textBuffer.length());
                this.textBuffer.append(IniFile.unescapeXml(text));
            } else this.text = IniFile.unescapeXml(text);
        } else {
            this.text = null;
            if (this.textBuffer != null && this.textBuffer.length() > 0)
                this.textBuffer.delete(0, this.textBuffer.length());
        }
    }

    /**
     * Appends to text of a text node.
     *
     * @param text the additional value of a text node
     **/
    public final void appendText(String text) {
        // Appended text is not unescaped, unlike setText. The first append stores a plain string,
        // and the second switches to a buffer: "ab" then "cd" gives "abcd".
        if (text != null && text.length() > 0) {
            if (this.textBuffer == null) {
                if (this.text != null && this.text.length() > 0) {
                    this.textBuffer = new StringBuffer(this.text);
                    this.textBuffer.append(text);
                } else this.text = text;
            } else this.textBuffer.append(text);
        }
    }

    /**
     * Gets the text of a text node.
     *
     * @return inner string representation of an XML node (the text getter alias)
     **/
    public final String getText() {
        // The buffer takes precedence over the plain text. The result is never null, and "" means
        // unset.
        if (this.textBuffer != null)
            return this.textBuffer.toString();
        else if (this.text != null)
            return this.text;
        else return "";
    }

    /**
     * Attaches or removes an attribute to the node. To remove an attribute use null as a value.
     *
     * @param attributeName the name of an the attribute to modify
     * @param attributeValue the new value of an attribute
     **/
    public final void setAttribute(String attributeName, String attributeValue) {
        // Null or empty names are ignored, and a null value removes the attribute. Values are kept
        // unescaped, and writeXml escapes them again on output.
        if (attributeName == null || attributeName.length() <= 0) return;
        if (attributeValue == null) {
            if (this.attributes != null)
                this.attributes.remove(attributeName);
        } else {
            if (this.attributes == null)
                this.attributes = new Hashtable();
            this.attributes.put(attributeName, IniFile.unescapeXml(attributeValue));
        }
    }

    /**
     * Gets an attribute value by name.
     *
     * @param attributeName the name of an attribute
     * @return its value
     **/
    private String getAttribute(String attributeName) {
        if (this.attributes == null || attributeName == null) return null;
        Object val;
        if ((val = this.attributes.get(attributeName)) == null) return null;
        return val.toString();
    }

    /**
     * Returns a list of all attribute names.
     *
     * @return a list (enumeration) of names (java.lang.Strings) of all stored attributes
     **/
    private Enumeration attributeNames() {
        return (this.attributes == null) ? null : this.attributes.keys();
    }

    /**
     * Sets all attributes. Existing attributes are retained.
     *
     * @param sourceHash a hashtable with all attributes names and their values
     **/
    private void setAttributes(Hashtable sourceHash) {
        if (sourceHash != null) {
            Enumeration hashKeys;
            String key = null;
            for (hashKeys = sourceHash.keys(); hashKeys.hasMoreElements();) {
                key = hashKeys.nextElement().toString();
                this.setAttribute(key, sourceHash.get(key).toString());
            }
        }
    }

    /**
     * Gets the value of a leaf.
     *
     * @return inner string representation of an XML node
     **/
    public final String getValue() {
        XmlNode nextChild;
        // Only the first text-node child counts. Null is returned for non-tags and for tags
        // without a text child, unlike getText, which returns "".
        if (this.type == TYPE_START_TAG && this.children != null) {
            for (int i = 0; i < children.size(); i++)
                if ((nextChild = (XmlNode) children.elementAt(i)).type == TYPE_TEXT_NODE)
                    return nextChild.getText();
        }
        return null;
    }

    /**
     * Sets the value of a leaf.
     *
     * @param value the new inner text of the node
     **/
    public final void setValue(String value) {
        // Only start tags take a value. A text child is created when none exists, and a null value
        // yields a text node whose getText is "".
        if (this.type == TYPE_START_TAG) {
            XmlNode textHolder = null;
            if (this.type == TYPE_START_TAG && this.children != null) {
                for (int i = 0; i < children.size(); i++) {
                    if ((textHolder = (XmlNode) children.elementAt(i)).type == TYPE_TEXT_NODE)
                        break;
                    else textHolder = null;
                }
            } else textHolder = null;
            if (textHolder == null) {
                this.addChild(new XmlNode(TYPE_TEXT_NODE, value));
            } else textHolder.setText(value);
        }
    }

    /**
     * Gets the parent node.
     *
     * @return parent node or null if none
     */
    public final XmlNode getParent() {
        return parent;
    }

    /**
     * Appends a child. Does not check if the child is already present.
     * In particular, it is possible to add multiple references to the same node.
     *
     * @param child a node to be added
     * @return self node
     **/
    public final XmlNode addChild(XmlNode child) {
        if (child != null) {
            // A document node is never attached itself; its children are added directly and their
            // parent becomes this node. They also stay in the document node's vector.
            if (child.type == TYPE_DOCUMENT_NODE)
                this.addChildren(child.children);
            else {
                if (this.children == null) {
                    this.children = new Vector();
                }
                this.children.addElement(child);
                // A node added to several parents keeps only the last one as its parent.
                child.parent = this;
            }
        }
        return this;
    }

    /**
     * Tries to remove a child. Can be run on non-starttag (text) nodes.
     *
     * @param child a child (typically a specific node scanned out of the child list) to be removed
     * @return true if a child was removed, false otherwise
     **/
    public final boolean removeChild(XmlNode child) {
        boolean seems;
        if (this.children == null || child == null)
            seems = false;
        else {
            seems = this.children.removeElement(child);
            // The parent link is cleared only when it refers to this node, compared with equals. A
            // child added elsewhere afterwards keeps its newer parent.
            if (seems && this.equals(child.parent)) child.parent = null;
        }
        return seems;
    }

    /**
     * Returns the count of children.
     *
     * @return the count of children
     **/
    public final int childCount() {
        return (this.children == null) ? 0 : children.size();
    }

    /**
     * Returns the children table.
     *
     * @return the children table or null if not set/useful
     **/
    public final Vector getChildren() {
        return this.children;
    }

    /**
     * Appends all nodes from another vector as children.
     *
     * @param sourceVector source vector to copy elements from
     * @return self node
     **/
    private XmlNode addChildren(Vector sourceVector) {
        // Skipping our own vector avoids adding to the list being iterated, which would keep
        // growing size() without end.
        if (sourceVector != null && sourceVector != this.children) {
            Object nextChild;
            for (int i = 0; i < sourceVector.size(); i++)
                if ((nextChild = sourceVector.elementAt(i)) instanceof XmlNode)
                    this.addChild((XmlNode) nextChild);
        }
        return this;
    }

    /**
     * Returns the first child of the node. The index is not used.
     *
     * @param index the index of the child
     * @return the child or null if none
     **/
    public final XmlNode getChild(int index) {
        Object child;
        return this.children == null || this.children.size() <= 0
                || !((child = children.elementAt(0)) instanceof XmlNode) ? null
                : (XmlNode) child;
    }

    /**
     * Returns the first child of the node with a given tag name or null if there is none.
     * A zero-based index in brackets ("node[2]") selects a later child of that name.
     *
     * @param childName the name of a first child's tag
     * @return the child or null if it does not exist
     **/
    public final XmlNode getChildNamed(String childName) {
        // "." and ".." are checked before children, so they also work on leaf nodes. ".." on a
        // root returns null.
        if ("..".equals(childName))
            return this.parent;
        else if (".".equals(childName))
            return this;
        else if (this.children == null || childName == null)
            return null;
        XmlNode foundNode = null;
        XmlNode child = null;
        // The counter starts at -1, so the first matching child counts as index 0.
        int counter = -1;
        int desiredIndex = 0;
        int i1;
        String desiredIndexStr;
        // The bracket must come after at least one character, and the closing bracket is assumed
        // to be the last character. For "item[2]", i1 is 4, the index string is "2" and the name
        // is "item". The index is parsed with 0 as the default.
        if ((i1 = childName.indexOf('[')) > 0) {
            desiredIndexStr = childName.substring(i1 + 1, childName.length() - 1);
            childName = childName.substring(0, i1);
            desiredIndex = IniFile.parseIntOrDefault(desiredIndexStr, 0);
        }
        for (int i = 0; i < children.size(); i++)
            if ((child = (XmlNode) children.elementAt(i)).type == TYPE_START_TAG
                    && childName.equals(child.name)) {
                ++counter;
                if (counter == desiredIndex) {
                    foundNode = child;
                    break;
                }
            }
        return foundNode;
    }

    /**
     * Returns a vector of all children of the node with a given tag name.
     *
     * @param childName the name of a first child's tag
     * @return non-null vector of children or null if there are no children or the name is null
     **/
    public final Vector getChildrenNamed(String childName) {
        if (this.children == null || childName == null)
            return null;
        // An empty vector means no child matched. Null is returned only when there are no children
        // or the name is null.
        Vector children = new Vector();
        XmlNode child = null;
        for (int i = 0; i < this.children.size(); i++)
            if ((child = (XmlNode) this.children.elementAt(i)).type == TYPE_START_TAG
                    && childName.equals(child.name))
                children.addElement(child);
        return children;
    }

    /**
     * Returns a number of all children of the node with a given tag name.
     *
     * @param childName the name of a first child's tag
     * @return the count (non-negative)
     **/
    public final int countChildrenNamed(String childName) {
        // childName must be non-null whenever a start-tag child exists, since equals is called on
        // it.
        if (this.children == null) return 0;
        int children = 0;
        XmlNode nextChild = null;
        for (int i = 0; i < this.children.size(); i++)
            if ((nextChild = (XmlNode) this.children.elementAt(i)).type == TYPE_START_TAG) {
                if (childName.equals(nextChild.name))
                    ++children;
            }
        return children;
    }

    /**
     * Returns a number of all element (start tag) children.
     *
     * @return the count (non-negative)
     **/
    private int countElements() {
        if (this.children == null) return 0;
        int children = 0;
        XmlNode nextChild = null;
        for (int i = 0; i < this.children.size(); i++)
            if ((nextChild = (XmlNode) this.children.elementAt(i)).type == TYPE_START_TAG)
                ++children;
        return children;
    }

    /**
     * Selects a subSelfNode of the node. Begins from the current node and descends
     * from the tree following a given path name. It will select the first child node
     * with a given name. If a name has indexing in braces ("node[2]") it will be additionally
     * parsed. Path elements are separated by /'s, optional elemet indexes selected by [n]
     * items. Indexes begin with 0. An empty path selects this node; for non-existent
     * subSelfNodes or incorrect indexes a null is returned.
     *
     * @param path a string representing the expected location of a desired subSelfNode
     * @return an existing XmlNode or null
     **/
    public final XmlNode selectPath(String path) {
        // StringTokenizer drops empty tokens, so "/a//b/" selects the same node as "a/b", and ""
        // or "/" returns this node. A null path throws NullPointerException.
        StringTokenizer splitter = new StringTokenizer(path, "/", false);
        XmlNode selectedNode = this;
        while (splitter.hasMoreTokens()) {
            if ((selectedNode = selectedNode.getChildNamed(splitter.nextToken())) == null)
                return null;
        }
        return selectedNode;
    }

    /**
     * Creates a deep recursive clone of the node: creating a copy of the node works recursively
     * for each subSelfNode of a given node. This method uses an iterative traversal
     * with explicit stacks.
     *
     * @return newly created, detached clone of the node: deep recursive
     **/
    public final Object clone() {
        XmlNode srcNode = this;
        Stack targetScheduledOnly = new Stack(); // targets to fill with text
        Stack sourceScheduledOnly = new Stack(); // sources to be cloned
        // Prepare the root clone node
        XmlNode clone = new XmlNode();
        XmlNode srcCurrent;
        XmlNode destCurrent;
        targetScheduledOnly.push(clone);
        sourceScheduledOnly.push(srcNode);
        while (!sourceScheduledOnly.empty()) {
            destCurrent = (XmlNode) targetScheduledOnly.pop();
            srcCurrent = (XmlNode) sourceScheduledOnly.pop();
            int type;
            destCurrent.setType(type = srcCurrent.type);
            if (type == TYPE_DOCUMENT_NODE || type == TYPE_START_TAG) {
                destCurrent.setName(srcCurrent.name);
                destCurrent.setAttributes(srcCurrent.attributes);
                Vector children = null;
                // Completing children
                if ((children = srcCurrent.children) != null) {
                    XmlNode child = null;
                    for (int i = 0; i < children.size(); i++) {
                        child = (XmlNode) children.elementAt(i);

                        // Each clone child is appended to its parent as soon as it is scheduled.
                        // Sibling order therefore matches the source even though the stack fills
                        // them last-to-first.
                        XmlNode destChild = new XmlNode();
                        destCurrent.addChild(destChild);

                        // Schedule text to be filled and the subsubSelfNodes of the subSelfNode
                        targetScheduledOnly.push(destChild);
                        sourceScheduledOnly.push(child);
                    }
                }
            } else {
                // Filling in text inner value
                destCurrent.setText(srcCurrent.getText());
            }
        }
        return clone;
    }

    /**
     * Returns a hash code based on the value of the ID, Directory_ID or File_ID child,
     * or on the path of a StoragePath node.
     *
     * @return Hashcode
     **/
    public final int hashCode() {
        // The lookup order is ID, then Directory_ID, then File_ID. The ID value is converted with
        // 0 as its default.
        XmlNode idNode = null;
        if ((idNode = this.getChildNamed("ID")) == null)
            idNode = this.getChildNamed("Directory_ID");
        if (idNode == null)
            idNode = this.getChildNamed("File_ID");

        // StoragePath nodes hash their lowercased canonical path, falling back to Path, so
        // "C:/Data" and "c:/data" hash alike.
        if (idNode == null && "StoragePath".equals(name)) {
            String canonical = IniFile.trimOrDefault(IniFile.valueOrDefault(
                    this.getChildNamed("Canonical_Path"), ""), "");
            if (canonical.length() <= 0) {
                canonical = IniFile.trimOrDefault(IniFile.valueOrDefault(
                        this.getChildNamed("Path"), ""), "");
            }
            return canonical.toLowerCase().hashCode();
        } else if (idNode == null) {
            // Without any ID child the identity hash is used.
            return super.hashCode();
        } else {
            String hashableValue = idNode.getValue();
            int hash = IniFile.toInt(hashableValue, 0);
            return hash;
        }
    }

    /**
     * Compares nodes by type and, for start tags, by name and the value of the ID child.
     * Other nodes are compared by identity.
     *
     * @param other a node to test (can be a shallow copy)
     * @return true iff the nodes are equal
     **/
    public final boolean equals(Object other) {
        XmlNode otherNode = null;
        if (!(other instanceof XmlNode))
            return false;
        otherNode = (XmlNode) other;
        // Nodes of different types are never equal, and non-tag nodes compare by identity.
        if (this.type != otherNode.type)
            return false;
        else if (this.type != TYPE_START_TAG)
            return super.equals(other);
        if (this.name == null && otherNode.name != null)
            return false;

        if (this.name != null && !this.name.equals(otherNode.name))
            return false;

        XmlNode idNode = this.getChildNamed("ID");
        XmlNode otherIdNode = otherNode.getChildNamed("ID");
        // Two start tags with the same name compare by identity unless both have an ID child.
        if (idNode == null || otherIdNode == null)
            return super.equals(other);

        // IDs are compared after trimming, so <ID> 7 </ID> matches <ID>7</ID>.
        if (!IniFile.trimOrDefault(idNode.getValue(), "").equals(
                IniFile.trimOrDefault(otherIdNode.getValue(), ""))
                && !super.equals(other))
            return false;
        return true;
    }

    /**
     * Checks if the node is a leaf, i.e. has no start tag children.
     *
     * @return true iff a tree is a leaf
     **/
    public final boolean isLeaf() {
        XmlNode child = null;
        if (this.children == null)
            return true;
        for (int i = 0; i < this.children.size(); i++) {
            if ((child = (XmlNode) this.children.elementAt(i)).type == TYPE_START_TAG)
                return false;
        }
        return true;
    }

    /**
     * Force uniform textual representations of a node for debugging and other concerns.
     * Tags show only their name; children are not visible.
     *
     * @return human-readable alphanumeric representation of an XmlNode
     **/
    public final String toString() {
        if (type == TYPE_DOCUMENT_NODE)
            return new StringBuilder("(Document ").append(this.name).append(", ").append(getText()).append(")").toString();
        else if (this.type == TYPE_TEXT_NODE)
            return new StringBuilder("\"").append(getText()).append("\"").toString();
        else if (this.type == TYPE_COMMENT)
            return new StringBuilder("<!-- ").append(getText()).append(" -->").toString();
        else if (this.type == TYPE_CDATA)
            return new StringBuilder("<! ").append(getText()).append(">").toString();
        else if (this.type == TYPE_ENTITY)
            return new StringBuilder("<!DOCTYPE ").append(getText()).append(" ]>").toString();
        else if (this.type == TYPE_PREPROCESSOR)
            return new StringBuilder("<? ").append(getText()).append(" ?>").toString();
        else if (this.type == TYPE_START_TAG) {
            // isStartTag requires startTag without endTag. Nodes from the public constructors have
            // both flags false and print as "!!name!!".
            if (isStartTag())
                return new StringBuilder("<").append(this.name).append(">").toString();
            else if (isEndTag())
                return new StringBuilder("</").append(this.name).append(">").toString();
            else if (this.startTag && this.endTag)
                return new StringBuilder("<").append(this.name).append("/>").toString();
            else
                return new StringBuilder("!!").append(this.name).append("!!").toString();
        }

        return "Unknown element";
    }

    /**
     * Returns a standard XML representation of a node WITH children scanned
     * recursively. The writeout uses an iteration with an explicit stack rather than
     * recursive calls, so it works as well for shallow and deep trees.
     *
     * @return the equivalent entire XML document
     **/
    public final String toXmlString() {
        // sizeHint starts at -1, so without a hint the buffer gets 1024 chars. A hint of 5000
        // gives 5000. The long is cast to int, so hints above Integer.MAX_VALUE do not fit.
        StringBuffer buffer = new StringBuffer((int) Math.max(1024L, sizeHint));
        this.writeXml(buffer, true, true);
        return buffer.toString();
    }

    /**
     * Writes current document as a well-formed XML string.
     * The writeout uses an iteration with an explicit stack, NOT recursive procedure calls.
     **/
    private void writeXml(StringBuffer buffer, boolean makeHumanReadable,
                          boolean generateDocumentHeader) {
        Stack schedule = new Stack();

        // The header is written without a trailing newline, so the root tag follows on the same
        // line.
        if (generateDocumentHeader)
            buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

        schedule.push(this);

        XmlNode current = null;
        while (!schedule.empty()) {
            // A document node writes no tag of its own, only its children. A text holder is
            // appended raw, without escaping. Comments, CDATA, entities, preprocessor nodes and
            // type -1 nodes write nothing.
            if ((current = (XmlNode) schedule.pop()).type == TYPE_DOCUMENT_NODE) {
                // Write just the children
                if (current.children != null) {
                    // Pushed in reverse for the same reason as tag children, so document order is
                    // kept.
                    for (int i = current.children.size() - 1; i >= 0; --i) {
                        schedule.push(current.children.elementAt(i));
                    }
                }
            } else if (current.type == TYPE_TEXT_HOLDER) {
                // Simply write the contents
                buffer.append(current.getText());
            } else if (current.type == TYPE_START_TAG) {
                // Write a regular tag
                if (current.isEndTag()) {
                    buffer.append("</").append(current.name).append(">");
                    if (makeHumanReadable) buffer.append("\n");
                } else {
                    buffer.append("<").append(current.name);
                    // Iterate through attributes and write them out
                    Enumeration names = null;
                    String attribName = null;
                    if ((names = current.attributeNames()) != null) {
                        while (names.hasMoreElements()) {
                            buffer.append(" ").append(
                                    attribName = names.nextElement().toString()).append("=\"")
                                    .append(IniFile.escapeXml(current.getAttribute(attribName)))
                                    .append("\"");
                        }
                    }
                    if (current.children != null && current.children.size() > 0) {
                        buffer.append(">");
                        // A newline follows the opening tag only when element children come next.
                        // For the same reason, pure text content stays inline.
                        if (makeHumanReadable && current.countElements() > 0)
                            buffer.append("\n");
                        // This end tag has startTag false and endTag true, so isEndTag() holds
                        // when it is popped. It has no parent and is never attached to the tree.
                        XmlNode endTagNode = new XmlNode(TYPE_START_TAG, current.name);
                        endTagNode.setEndTag(true);
                        // The stack is last-in-first-out, so the end tag is pushed before the
                        // children and is popped only after every child and its subtree are
                        // written.
                        schedule.push(endTagNode); // the end tag will be written by schedule after all children and content
                        // Children are pushed last-to-first so the first child is popped first.
                        // With children A, B, C the pushes are C, B, A and the writes are A, B, C.
                        for (int i = current.children.size() - 1; i >= 0; --i) {
                            schedule.push(current.children.elementAt(i));
                        }
                    } else {
                        // No children to write
                        buffer.append("/>");
                        if (makeHumanReadable) buffer.append("\n");
                    }
                }
            } else if (current.type == TYPE_TEXT_NODE) {
                // Write an escaped text node
                buffer.append(IniFile.escapeXml(current.getText()));
                // A newline follows text only when the parent also holds element children, so
                // <a>text</a> stays on one line.
                if (makeHumanReadable && current.parent != null && current.parent.countElements() > 0)
                    buffer.append("\n");
            }
        }
    }

    /**
     * A helper method for reconstructing a parsed tree according to an XML structur.
     */
    final void setStartTag(boolean flag) {
        this.startTag = flag;
    }

    /**
     * A helper method for reconstructing a parsed tree according to an XML structur.
     */
    final void setEndTag(boolean flag) {
        this.endTag = flag;
    }

    /**
     * Check if this node is a start tag.
     *
     * @return true if this is a start tag
     */
    final boolean isStartTag() {
        return startTag && !endTag ? true : false;
    }

    /**
     * Check if this node is an end tag.
     *
     * @return true if this is an end tag
     */
    private boolean isEndTag() {
        return !startTag && endTag ? true : false;
    }

    /**
     * A helper method for keeping information about closed nodes when parsing.
     */
    final void setClosed(boolean flag) {
        this.closed = true;
    }

    /**
     * Checks whether a given node closes this node. Of course that node should be a close
     * tag and carry an appropriate name.
     *
     * @param maybeClosingNode a candidate closing node
     * @return true if this node is closed by a given node
     */
    public final boolean isClosedBy(XmlNode maybeClosingNode) {
        if (maybeClosingNode == null) return false;

        // Both flags must have been set by the parser through setStartTag and setEndTag. This
        // node's name must be non-null.
        return isStartTag() && maybeClosingNode.isEndTag()
                && this.type == TYPE_START_TAG && maybeClosingNode.type == TYPE_START_TAG
                && this.name.equals(maybeClosingNode.name);
    }
}
