package com.miratra.common.io;

public class ProcessException {
}
