package com.miratra.common.io;

public interface ReaderFactory {
}
