/*
 * Adapts a Runnable to an Action; execute runs it directly on the calling thread.
 */
package nortania;

class RunnableAction extends Action {

    final Runnable runnable;
    final ToolMenuController owner;

    RunnableAction(ToolMenuController controller, Runnable runnable) {
        owner = controller;
        this.runnable = runnable;
    }

    @Override
    protected void execute() {
        runnable.run();
    }
}
