// Small working replacement of the maker's util.io library, written from its callers:
// runs a command through java.lang.ProcessBuilder, feeds its output lines to handlers and
// waits for its exit code.
package com.miratra.util.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProcessRunner {
  /**
   * Runs command (program first) and returns its exit code.
   *
   * @param directory           working directory, null for the current one
   * @param environment         variables added to the inherited environment, or null
   * @param output              receives the standard output lines, or null to drop them
   * @param error               receives the error output lines, or null to drop them
   * @param redirectErrorStream true to pass error output to output instead
   * @param input               text written to the program's input before it is closed, or null
   * @param charset             charset of the input and output text, null for UTF-8
   * @param executor            runs the error-output reader, null for a thread of its own
   */
  public static int run(@NotNull final List<String> command, @Nullable final File directory, @Nullable final Map<String, String> environment,
      @Nullable final LineHandler output, @Nullable final LineHandler error, @NotNull final ProcessMode mode, final boolean redirectErrorStream,
      @Nullable final String input, @Nullable final Charset charset, @Nullable final Executor executor) throws ProcessException {
    final Charset encoding = charset != null ? charset : StandardCharsets.UTF_8;
    final Process process = start(command, directory, environment, redirectErrorStream);
    final CountDownLatch errorDone = new CountDownLatch(1);
    final Throwable[] errorFailure = new Throwable[1];
    final Runnable errorReader = () -> {
      try {
        drain(process.getErrorStream(), error, encoding);
      } catch (Throwable e) {
        errorFailure[0] = e;
      } finally {
        errorDone.countDown();
      }
    };
    if (executor != null) {
      executor.execute(errorReader);
    } else {
      final Thread thread = new Thread(errorReader, "process-stderr");
      thread.setDaemon(true);
      thread.start();
    }
    try {
      writeInput(process, input, encoding);
      drain(process.getInputStream(), output, encoding);
      errorDone.await();
      return process.waitFor();
    } catch (IOException e) {
      process.destroy();
      throw new ProcessException("Failed to run " + command.get(0) + ": " + e.getMessage(), e);
    } catch (InterruptedException e) {
      process.destroy();
      Thread.currentThread().interrupt();
      throw new ProcessException("Interrupted while running " + command.get(0), e);
    }
  }

  @NotNull
  static Process start(@NotNull final List<String> command, @Nullable final File directory, @Nullable final Map<String, String> environment,
      final boolean redirectErrorStream) throws ProcessException {
    if (command.isEmpty()) {
      throw new ProcessException("No command given");
    }
    final ProcessBuilder builder = new ProcessBuilder(new ArrayList<>(command));
    if (directory != null) {
      builder.directory(directory);
    }
    if (environment != null) {
      builder.environment().putAll(environment);
    }
    builder.redirectErrorStream(redirectErrorStream);
    try {
      return builder.start();
    } catch (IOException e) {
      throw new ProcessException("Failed to start " + command.get(0) + ": " + e.getMessage(), e);
    }
  }

  static void writeInput(@NotNull final Process process, @Nullable final String input, @NotNull final Charset charset) throws IOException {
    try (OutputStream stream = process.getOutputStream()) {
      if (input != null) {
        stream.write(input.getBytes(charset));
      }
    }
  }

  static void drain(@NotNull final InputStream stream, @Nullable final LineHandler handler, @NotNull final Charset charset) throws IOException {
    if (handler != null) {
      handler.readAll(stream, charset);
      return;
    }
    try (InputStream in = stream) {
      final byte[] buffer = new byte[8192];
      while (in.read(buffer) >= 0) {
        // dropped
      }
    }
  }
}
