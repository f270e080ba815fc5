package nortania;

public class ClipboardUtil {
}
