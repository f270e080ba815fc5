package nortania;

/**
 * A gate one thread waits at until another opens it. An interrupt ends the wait early and stays
 * set on the waiting thread.
 */
public final class CompletionLatch {
   private boolean open;

   public CompletionLatch(boolean open) {
      this.open = open;
   }

   /**
    * Opens the gate and releases every waiting thread.
    */
   public synchronized void countDown() {
      open = true;
      notifyAll();
   }

   /**
    * Waits until the gate is open.
    */
   public synchronized void await() {
      while (!open) {
         try {
            wait();
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
         }
      }
   }
}
