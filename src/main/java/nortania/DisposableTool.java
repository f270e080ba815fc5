package nortania;

/**
 * A menu entry for an external tool that holds resources until the tools menu is rebuilt.
 */
public interface DisposableTool {
    void release();
}
