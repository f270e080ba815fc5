package com.miratra.nortania;

public class Session {
}
