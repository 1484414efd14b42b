# sets C
@var v=3

$score64 players set C c $(v)
