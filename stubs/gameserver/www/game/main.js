// Placeholder for the game's scripts, which the Egret runtime would run; served zipped as game.zip.
