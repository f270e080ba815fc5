package com.miratra.util.io;

public class LineHandler {
}
