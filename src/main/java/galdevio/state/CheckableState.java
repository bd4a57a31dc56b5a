package galdevio.state;

import java.io.Serializable;

/**
 * Serializable holder of a checked state.
 *
 */
public final class CheckableState implements Serializable, Checkable2 {
    /**
     * Starts unchecked, so a new holder reports false until setChecked is called.
     */
    private boolean checked = false;

    public CheckableState() {}

    /* (non-Javadoc)
     * @see galdevio.state.Checkable2#isChecked()
     */
    @Override
    public final boolean isChecked() {
        return checked;
    }

    /* (non-Javadoc)
     * @see galdevio.state.Checkable2#setChecked(boolean)
     */
    @Override
    public final void setChecked(boolean checked) {
        this.checked = checked;
    }
}
