package miui.maml.elements;

import miui.maml.ScreenElementRoot;

import org.w3c.dom.Element;

/**
 * Stand-in for the ROM's MAML button: an element that reports down, up, double and long taps to
 * its listener. The no-theme engine builds none.
 */
public class ButtonScreenElement extends ScreenElement {
    private ButtonActionListener listener;

    public interface ButtonActionListener {
        boolean onButtonDown(String name);

        boolean onButtonUp(String name);

        boolean onButtonDoubleClick(String name);

        boolean onButtonLongClick(String name);
    }

    public ButtonScreenElement(Element node, ScreenElementRoot root) {
        super(node, root);
    }

    public void setListener(ButtonActionListener listener) {
        this.listener = listener;
    }

    /**
     * Whether a touch at x, y falls on the button; one without a layout covers nothing.
     */
    public boolean touched(float x, float y) {
        return false;
    }
}
