// Small working replacement of the maker's util.io library, written from its callers:
// starts a program through java.lang.ProcessBuilder and lets it run on its own
// (ProcessRunner.run's shape, without waiting).
package com.miratra.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProcessLauncher {
  /**
   * Starts command (program first) and returns at once. Its output streams are read and dropped
   * on the executor (or threads of their own when it is null); input, if given, is written to the
   * program before its input is closed.
   */
  @NotNull
  public static Process launch(@NotNull final List<String> command, @Nullable final File directory, @Nullable final Map<String, String> environment,
      @NotNull final OutputMode output, @NotNull final OutputMode error, @NotNull final InputMode inputMode, final boolean redirectErrorStream,
      @Nullable final String input, @Nullable final Charset charset, @Nullable final Executor executor) throws LaunchException {
    final Charset encoding = charset != null ? charset : StandardCharsets.UTF_8;
    final Process process;
    try {
      process = ProcessRunner.start(command, directory, environment, redirectErrorStream);
    } catch (ProcessException e) {
      throw new LaunchException("launch failed", e.getMessage(), e.getCause() != null ? e.getCause() : e);
    }
    drainLater(() -> ProcessRunner.drain(process.getInputStream(), null, encoding), executor);
    if (!redirectErrorStream) {
      drainLater(() -> ProcessRunner.drain(process.getErrorStream(), null, encoding), executor);
    }
    try {
      ProcessRunner.writeInput(process, input, encoding);
    } catch (IOException e) {
      // the program closed its input early; it runs on
    }
    return process;
  }

  private interface Drain {
    void run() throws IOException;
  }

  private static void drainLater(final Drain drain, @Nullable final Executor executor) {
    final Runnable task = () -> {
      try {
        drain.run();
      } catch (IOException e) {
        // the stream ended with the program
      }
    };
    if (executor != null) {
      executor.execute(task);
    } else {
      final Thread thread = new Thread(task, "process-output");
      thread.setDaemon(true);
      thread.start();
    }
  }
}
