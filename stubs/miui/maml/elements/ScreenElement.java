package miui.maml.elements;

import miui.maml.ScreenElementRoot;

import org.w3c.dom.Element;

/**
 * Stand-in for the ROM's MAML element: one node of a theme element's layout.
 */
public class ScreenElement {
    protected final Element mNode;
    protected final ScreenElementRoot mRoot;

    public ScreenElement(Element node, ScreenElementRoot root) {
        mNode = node;
        mRoot = root;
    }
}
