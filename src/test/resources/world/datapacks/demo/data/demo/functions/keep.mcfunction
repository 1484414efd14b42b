@var! demo:saved count=7
