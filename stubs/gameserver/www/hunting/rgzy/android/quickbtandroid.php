{"code_url":"http://h5.cdn.studio.example/game.zip","update_url":"http://h5.cdn.studio.example/game/"}
