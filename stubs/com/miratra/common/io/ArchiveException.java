package com.miratra.common.io;

public class ArchiveException {
}
