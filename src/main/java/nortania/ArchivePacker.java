package nortania;

public class ArchivePacker {
}
