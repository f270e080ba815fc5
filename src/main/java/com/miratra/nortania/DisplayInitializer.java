package com.miratra.nortania;

public class DisplayInitializer {
}
