package nortania;

public class NetworkShares {
}
