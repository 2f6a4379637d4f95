package com.velvovan.prettytemplate.CardCollection;

/** Card collection: the game's data defines no cards, so there is nothing to hold or release. */
public class PrettyCardCollectionManager
{
    public static void releaseManager()
    {
    }
}
