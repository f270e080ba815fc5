package nortania;

public class GridTrack {
}
