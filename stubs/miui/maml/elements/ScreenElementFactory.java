package miui.maml.elements;

import miui.maml.ScreenElementRoot;

import org.w3c.dom.Element;

/**
 * Stand-in for the ROM's MAML element factory: a layout node becomes a plain element.
 */
public class ScreenElementFactory {
    public ScreenElement createInstance(Element node, ScreenElementRoot root) {
        return new ScreenElement(node, root);
    }
}
