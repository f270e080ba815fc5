package nortania;

public class DriveChanger {
}
