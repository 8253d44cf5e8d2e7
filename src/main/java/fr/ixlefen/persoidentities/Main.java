package fr.ixlefen.persoidentities;

import fr.ixlefen.persoidentities.updater.UpdateChecker;

public class Main {
    public static void main(String[] args) {
        new UpdateChecker();

    }
}
