@var n=12
^demo:greet
