package com.miratra.nortania;

public class LogFileHandler {
}
