@var x=5
$score64 players set A count $(x)
