package nortania;

public class Win32Support {
}
