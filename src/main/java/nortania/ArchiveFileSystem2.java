package nortania;

public class ArchiveFileSystem2 {
}
