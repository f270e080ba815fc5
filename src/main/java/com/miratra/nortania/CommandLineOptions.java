package com.miratra.nortania;

public class CommandLineOptions {
}
