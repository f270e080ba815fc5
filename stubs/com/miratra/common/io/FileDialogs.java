package com.miratra.common.io;

public class FileDialogs {
}
