package nortania;

public class GlobalInit {
}
