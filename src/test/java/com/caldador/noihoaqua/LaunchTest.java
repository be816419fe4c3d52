package com.caldador.noihoaqua;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LaunchTest extends GameCase {
    @Test
    public void launchDealsTwelveKindsTenTimesEach() {
        start();
        int[] count = new int[31];
        for (int i = 0; i < 15; i++)
            for (int j = 0; j < 8; j++)
                count[game.get(i, j)]++;
        for (int kind = 0; kind <= 30; kind++)
            assertEquals("kind " + kind, kind >= 1 && kind <= 12 ? 10 : 0, count[kind]);
        assertEquals(0, game.getScore());
        assertEquals(0, game.getLevel());
    }
}
