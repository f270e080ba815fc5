package nortania;

/**
 * setCancellable does nothing; isCancelled reads viewer.cancelled under the viewer's monitor, where
 * closed() writes it.
 */
class ViewerCancelFlag implements Cancellation {
    final FileViewerPanel viewer;

    ViewerCancelFlag(final FileViewerPanel viewer) {
        this.viewer = viewer;
    }

    @Override
    public void setCancellable(final boolean cancellable) {
    }

    @Override
    public boolean isCancelled() {
        synchronized (viewer) {
            return viewer.cancelled;
        }
    }
}
