package miui.maml.elements;

import miui.maml.ScreenElementRoot;

import org.w3c.dom.Element;

/**
 * Stand-in for the ROM's MAML slider (the lock screen's unlocker element).
 */
public class AdvancedSlider extends ScreenElement {
    public AdvancedSlider(Element node, ScreenElementRoot root) {
        super(node, root);
    }
}
