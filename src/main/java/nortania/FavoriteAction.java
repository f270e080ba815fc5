package nortania;

public class FavoriteAction {
}
