score64 players set R count 1
return 5
score64 players set R count 2
