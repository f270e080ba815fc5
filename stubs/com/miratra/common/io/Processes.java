package com.miratra.common.io;

public class Processes {
}
