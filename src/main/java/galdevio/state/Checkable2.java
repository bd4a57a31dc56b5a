package galdevio.state;

/**
 * Anything that holds a single checked flag which can be read and changed.
 */
public interface Checkable2 {

    /**
     * Change the checked state
     *
     * @param checked The new checked state
     */
    void setChecked(boolean checked);

    /**
     * @return The current checked state
     */
    boolean isChecked();
}
