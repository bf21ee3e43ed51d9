{"code_url":"http://rgzy.dfh3.studio.example/game.zip","update_url":"http://rgzy.dfh3.studio.example/game/"}
