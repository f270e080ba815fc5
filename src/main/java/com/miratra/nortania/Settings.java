package com.miratra.nortania;

public class Settings {
}
