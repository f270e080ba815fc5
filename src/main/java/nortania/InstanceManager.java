package nortania;

public class InstanceManager {
}
